/*
 * Maps invoice type codes to display descriptions, and finds a type from a free-form description
 * string; the code is what DigitalPdfRead passes to the VatInvoice constructor.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

/**
 * 发票类型
 * 数电普通发票 26
 * 数电专用发票 27
 */

public enum InvoiceTypeEnum {

    VAT_ELE_INVOICE_ORDINARY("1", "增值税电子普通发票"),
    VAT_ELE_INVOICE_SPECIAL("2", "增值税电子专用发票"),
    TOLL("15","增值税发票（通行费）"),
    DIGITAL_ELE_INVOICE_ORDINARY("26", "电子发票（普通发票）"),

    DIGITAL_ELE_INVOICE_SPECIAL("27", "电子发票（增值税专用发票）");

    private final String code;
    private final String desc;

    public String getCode() {
        return code;
    }

    InvoiceTypeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * 根据描述 获取对象
     */
    public static InvoiceTypeEnum getByDesc(String desc) {
        desc = desc.trim().replace("(", "（").replace(")", "）");
        for (InvoiceTypeEnum invoiceTypeEnum : InvoiceTypeEnum.values()) {
            if (desc.contains(invoiceTypeEnum.desc)) {
                return invoiceTypeEnum;
            }
        }
        // 兼容 增值税电子发票 的简写描述
        if (desc.length() < 10 && desc.startsWith("增")) {
            if (desc.endsWith("专用发票")) {
                return InvoiceTypeEnum.VAT_ELE_INVOICE_SPECIAL;
            }
            if (desc.endsWith("普通发票")) {
                return InvoiceTypeEnum.VAT_ELE_INVOICE_ORDINARY;
            }
        }
        //兼容数电限制
        if (desc.startsWith("电") && desc.indexOf("发票") > 0){
            // 如果有普，并且长度 < 11
            if (desc.indexOf("普") > 0&& desc.length() < 11) {
                return DIGITAL_ELE_INVOICE_ORDINARY;
            }
            if (desc.indexOf("专用") > 0&& desc.length() < 15) {
                return DIGITAL_ELE_INVOICE_SPECIAL;
            }
        }
        return null;
    }
}
