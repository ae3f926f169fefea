/*
 * Layout keywords whose text blocks mark region boundaries on the invoice. Each pairs a key used
 * in specialMap with the label text to look for.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

/**
 * 发票版面上的关键词，其位置作为各区域的边界
 */
public enum SpecialCodeEnum {

    BUYER_INFO("buyerInfo", "购买方"),
    SALER_INFO("salerInfo", "销售方"),
    CODE_AREA("codeArea", "密码区"),
    INVOICE_DATE("invoiceDate", "开票日期"),
    TAX_RATE("taxRate", "税率"),
    // 价税合计须在合计之前，包含二者的行为价税合计
    TOTAL_AMOUNT("totalAmount", "价税合计"),
    COMBINE_TOTAL("combineTotal", "合计"),
    BANK_ACCOUNT("bankAccount", "开户行及账号"),
    BUYER_ACCOUNT("buyerAccount", "购买方开户行及账号"),
    SALER_ACCOUNT("salerAccount", "销售方开户行及账号"),
    BUYER_TAX_INFO_BOTTOM("buyerTaxInfoBottom", "纳税人识别号");

    /**
     * The key under which this label's block is stored in specialMap and read by VatInvoiceRead.
     */
    private final String code;
    private final String desc;

    SpecialCodeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * 按声明顺序，返回第一个描述出现在该行文本中的关键词
     */
    public static SpecialCodeEnum getByDesc(String str) {
        // Declaration order decides the match: a row containing only 开户行及账号 returns BANK_ACCOUNT.
        // A null str throws NullPointerException, and a row with no keyword returns null.
        for (SpecialCodeEnum specialCodeEnum : values()) {
            if (str.contains(specialCodeEnum.desc)) {
                return specialCodeEnum;
            }
        }
        return null;
    }
}
