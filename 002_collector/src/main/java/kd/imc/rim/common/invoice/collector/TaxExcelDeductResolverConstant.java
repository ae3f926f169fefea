/*
 * Holds one lookup table that turns the column headers of a deduction-selection Excel sheet into
 * internal invoice field names. It is filled once in the static initializer at class load and then
 * exposed through a single getter. Many headers carry a trailing asterisk, and that asterisk is
 * part of the key text.
 */
package kd.imc.rim.common.invoice.collector;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class TaxExcelDeductResolverConstant {
    /**
     * Ends with 21 entries, far above the starting capacity of 8, so it resizes several times
     * during the static block. Its iteration order does not follow the put order.
     */
    private static final Map<String, String> INVOICE_DEDUCT_MAPPING = new HashMap<String, String>(8);


    static {
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("序号", "TaxExcelDeductResolverConstant_1",
                "imc-rim-common"), "seq");
        // The asterisk belongs to the key, so a sheet header without it will not match this entry.
        // The same applies to every starred header below.
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("是否勾选*", "TaxExcelDeductResolverConstant_2",
                "imc-rim-common"), "checkFlag");
        // Stored as one key with the comma inside, not as two alternative headers.
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("数电票号码,全电发票号码", "TaxExcelDeductResolverConstant_3",
                "imc-rim-common"), "eleInvoiceNo");
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("发票代码", "TaxExcelDeductResolverConstant_4",
                "imc-rim-common"), "invoiceCode");
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("发票号码", "TaxExcelDeductResolverConstant_5",
                "imc-rim-common"), "invoiceNo");
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("开票日期*", "TaxExcelDeductResolverConstant_6",
                "imc-rim-common"), "invoiceDate");
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("金额*", "TaxExcelDeductResolverConstant_7", "imc-rim-common"), "invoiceAmount");
        // This header differs from the plain tax header in the authentication table but maps to
        // the same field, totalTaxAmount.
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("票面税额*", "TaxExcelDeductResolverConstant_8",
                "imc-rim-common"), "totalTaxAmount");
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("有效抵扣税额*", "TaxExcelDeductResolverConstant_9",
                "imc-rim-common"), "effectiveTaxAmount");
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("购买方识别号*", "TaxExcelDeductResolverConstant_10",
                "imc-rim-common"), "buyerTaxNo");
        // The unstarred and starred header variants form one comma-joined key. Any code that wants
        // to match either variant must split the text itself.
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("销售方纳税人名称,销售方纳税人名称*",
                        "TaxExcelDeductResolverConstant_11", "imc-rim-common"),
                "salerName");
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("销售方纳税人识别号,销售方纳税人识别号*",
                        "TaxExcelDeductResolverConstant_12", "imc-rim-common"),
                "salerTaxNo");
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("发票来源", "TaxExcelDeductResolverConstant_13",
                "imc-rim-common"), "invoiceSource");
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("票种*", "TaxExcelDeductResolverConstant_14",
                "imc-rim-common"), "invoiceType");
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("发票状态", "TaxExcelDeductResolverConstant_15",
                "imc-rim-common"), "invoiceStatus");
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("勾选时间", "TaxExcelDeductResolverConstant_16",
                "imc-rim-common"), "selectTime");
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("发票风险等级", "TaxExcelDeductResolverConstant_17",
                "imc-rim-common"), "invoiceRiskLevel");
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("税款所属期", "TaxExcelDeductResolverConstant_18",
                "imc-rim-common"), "taxPeriod");
        // This entry sits alongside the separate selectTime entry above, so a sheet with both
        // columns fills two distinct fields.
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("勾选认证时间", "TaxExcelDeductResolverConstant_19",
                "imc-rim-common"), "selectAuthenticateTime");
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("不抵扣原因*", "TaxExcelDeductResolverConstant_20",
                "imc-rim-common"), "notDeductibleType");
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("红字锁定标志", "TaxExcelDeductResolverConstant_21",
                "imc-rim-common"), "redLockFlag");
        INVOICE_DEDUCT_MAPPING.put(ResManager.loadKDString("业务类型", "TaxExcelDeductResolverConstant_22",
                "imc-rim-common"), "businessType");
    }

    /**
     * Returns the static map itself rather than a copy, so modifications by any caller persist for
     * all later lookups.
     */
    public static Map<String, String> getInvoiceResolver() {
        return INVOICE_DEDUCT_MAPPING;
    }


}
