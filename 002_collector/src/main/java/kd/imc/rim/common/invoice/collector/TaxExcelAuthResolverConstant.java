/*
 * Holds two lookup tables that translate the header text of imported tax Excel columns into the
 * internal field names used for invoice data. One table covers ordinary invoices and the other
 * covers customs payment documents. Both tables are filled once, in the static initializer, when
 * the class is loaded. After that they are only handed out through the static getters or queried
 * by hasFiledName.
 */
package kd.imc.rim.common.invoice.collector;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class TaxExcelAuthResolverConstant {

    /**
     * Maps an ordinary-invoice column header to its field name. It ends with 18 entries. With the
     * starting capacity of 8 and HashMap's default load factor of 0.75, the table resizes once it
     * passes 6 entries. Iteration order is not the order of the put calls below.
     */
    private static final Map<String, String> INVOICE_AUTH_MAPPING = new HashMap<String, String>(8);

    /**
     * Maps a customs payment document column header to its field name, using 9 entries. Several
     * different headers share field names with the invoice table; for example, the customs number
     * header also maps to invoiceNo.
     */
    private static final Map<String, String> INVOICE_CUSTOMS_MAPPING = new HashMap<String, String>(8);

    static {
        // Each key is the text loadKDString returns for the given resource key, with the first
        // argument as default text. Lookups must therefore use that exact text. If two resources
        // ever returned the same text, the later put would overwrite the earlier field.
        INVOICE_AUTH_MAPPING.put(ResManager.loadKDString("销售方纳税人识别号", "TaxExcelAuthResolverConstant_1",
                "imc-rim-common"), "salerTaxNo");
        INVOICE_AUTH_MAPPING.put(ResManager.loadKDString("销售方纳税人名称", "TaxExcelAuthResolverConstant_2",
                "imc-rim-common"), "salerName");
        INVOICE_AUTH_MAPPING.put(ResManager.loadKDString("金额", "TaxExcelAuthResolverConstant_3",
                "imc-rim-common"), "invoiceAmount");
        INVOICE_AUTH_MAPPING.put(ResManager.loadKDString("税额", "TaxExcelAuthResolverConstant_4", "imc-rim-common"), "totalTaxAmount");
        INVOICE_AUTH_MAPPING.put(ResManager.loadKDString("有效抵扣税额", "TaxExcelAuthResolverConstant_5",
                "imc-rim-common"), "effectiveTaxAmount");
        INVOICE_AUTH_MAPPING.put(ResManager.loadKDString("票种", "TaxExcelAuthResolverConstant_6", "imc-rim-common"), "invoiceType");
        INVOICE_AUTH_MAPPING.put(ResManager.loadKDString("发票状态", "TaxExcelAuthResolverConstant_7",
                "imc-rim-common"), "invoiceStatus");
        INVOICE_AUTH_MAPPING.put(ResManager.loadKDString("勾选时间", "TaxExcelAuthResolverConstant_8",
                "imc-rim-common"), "selectTime");
        INVOICE_AUTH_MAPPING.put(ResManager.loadKDString("发票风险等级", "TaxExcelAuthResolverConstant_9",
                "imc-rim-common"), "invoiceRiskLevel");
        INVOICE_AUTH_MAPPING.put(ResManager.loadKDString("税款所属期", "TaxExcelAuthResolverConstant_10",
                "imc-rim-common"), "taxPeriod");
        INVOICE_AUTH_MAPPING.put(ResManager.loadKDString("序号", "TaxExcelAuthResolverConstant_11",
                "imc-rim-common"), "seq");
        INVOICE_AUTH_MAPPING.put(ResManager.loadKDString("发票来源", "TaxExcelAuthResolverConstant_12",
                "imc-rim-common"), "invoiceSource");
        // The whole string, comma included, is stored as a single key. Any splitting into
        // alternative headers must happen in the caller.
        INVOICE_AUTH_MAPPING.put(ResManager.loadKDString("数电票号码,全电发票号码", "TaxExcelAuthResolverConstant_13",
                "imc-rim-common"), "eleInvoiceNo");
        INVOICE_AUTH_MAPPING.put(ResManager.loadKDString("发票代码", "TaxExcelAuthResolverConstant_14",
                "imc-rim-common"), "invoiceCode");
        INVOICE_AUTH_MAPPING.put(ResManager.loadKDString("发票号码", "TaxExcelAuthResolverConstant_15",
                "imc-rim-common"), "invoiceNo");
        INVOICE_AUTH_MAPPING.put(ResManager.loadKDString("开票日期", "TaxExcelAuthResolverConstant_16",
                "imc-rim-common"), "invoiceDate");
        // This header is a distinct key from the seller-prefixed one above. Because matching is on
        // the whole string, the prefixed header resolves to salerTaxNo and the bare one to
        // buyerTaxNo.
        INVOICE_AUTH_MAPPING.put(ResManager.loadKDString("纳税人识别号", "TaxExcelAuthResolverConstant_17",
                "imc-rim-common"), "buyerTaxNo");
        INVOICE_AUTH_MAPPING.put(ResManager.loadKDString("纳税人名称", "TaxExcelAuthResolverConstant_18",
                "imc-rim-common"), "buyerName");

        // 海关缴款书
        // 序号
        INVOICE_CUSTOMS_MAPPING.put(ResManager.loadKDString("序号", "TaxExcelAuthResolverConstant_19",
                "imc-rim-common"), "seq");
        // 缴款书号
        INVOICE_CUSTOMS_MAPPING.put(ResManager.loadKDString("海关缴款书号码", "TaxExcelAuthResolverConstant_20",
                "imc-rim-common"), "invoiceNo");
        // 填发日期
        INVOICE_CUSTOMS_MAPPING.put(ResManager.loadKDString("填发日期", "TaxExcelAuthResolverConstant_21",
                "imc-rim-common"), "invoiceDate");
        // 税款金额
        INVOICE_CUSTOMS_MAPPING.put(ResManager.loadKDString("税款金额", "TaxExcelAuthResolverConstant_22",
                "imc-rim-common"), "totalTaxAmount");
        //有效抵扣税额
        INVOICE_CUSTOMS_MAPPING.put(ResManager.loadKDString("有效抵扣税额", "TaxExcelAuthResolverConstant_23",
                "imc-rim-common"), "effectiveTaxAmount");
        //勾选时间
        INVOICE_CUSTOMS_MAPPING.put(ResManager.loadKDString("勾选时间", "TaxExcelAuthResolverConstant_24",
                "imc-rim-common"), "selectTime");
        //纳税人识别号
        INVOICE_CUSTOMS_MAPPING.put(ResManager.loadKDString("纳税人识别号", "TaxExcelAuthResolverConstant_25",
                "imc-rim-common"), "buyerTaxNo");
        //税款所属期
        INVOICE_CUSTOMS_MAPPING.put(ResManager.loadKDString("税款所属期", "TaxExcelAuthResolverConstant_26",
                "imc-rim-common"), "taxPeriod");
        //纳税人名称
        INVOICE_CUSTOMS_MAPPING.put(ResManager.loadKDString("纳税人名称", "TaxExcelAuthResolverConstant_27",
                "imc-rim-common"), "buyerName");
    }

    /**
     * Returns the static map itself, so any change a caller makes is seen by every later caller.
     */
    public static Map<String, String> getInvoiceResolver() {
        return INVOICE_AUTH_MAPPING;
    }

    /**
     * Returns the shared customs map in the same way, without a copy.
     */
    public static Map<String, String> getCustomsInvoiceResolver() {
        return INVOICE_CUSTOMS_MAPPING;
    }

    /**
     * Consults only the ordinary-invoice table, so a header found only in the customs table
     * returns false. The match is exact, and a null argument is permitted by HashMap.
     */
    public static boolean hasFiledName(String invoiceCellName) {
        return INVOICE_AUTH_MAPPING.containsKey(invoiceCellName);
    }


}
