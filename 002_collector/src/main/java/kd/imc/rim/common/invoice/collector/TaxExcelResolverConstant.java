/*
 * Builds two lookup tables that turn invoice label text into field names: one for invoice-level
 * data and one for line-item data. Both tables are filled once in the static initializer, each key
 * being the string ResManager.loadKDString returns for a default text and resource id. Two static
 * getters then hand the same tables to every caller. The item table repeats many invoice labels
 * but maps some of them to different field names and adds goods columns, so a caller must pick the
 * table that fits the rows it is reading.
 */
package kd.imc.rim.common.invoice.collector;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class TaxExcelResolverConstant {
    /**
     * The initial capacity of 8 is below the 27 entries added, so the map resizes during static
     * init. This has no effect on lookups.
     */
    private static final  Map<String,String> VAT_ELE_ORDINARY_MAPPING = new HashMap<>(8);

    /**
     * Line-item counterpart of the map above: it holds 25 entries after static init, so it also
     * grows past its initial capacity.
     */
    private static final  Map<String,String> VAT_ELE_ORDINARY_ITEM_MAPPING = new HashMap<>(8);

    static {
        // Keys are resolved once, when the class initializes, so later lookups only match the text
        // loadKDString returned at that moment. Because this is a HashMap, a later put with an
        // equal key would replace the earlier value, and iteration order does not follow the order
        // of these puts.
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("序号","TaxExcelResolverConstant_0","imc-rim-common"), "seq");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("发票代码","TaxExcelResolverConstant_2","imc-rim-common"), "invoiceCode");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("发票号码","TaxExcelResolverConstant_3","imc-rim-common"), "invoiceNo");
        // The default text is a single key that contains a comma, so a plain map lookup only
        // matches that whole string, not either half on its own.
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("数电票号码,全电发票号码","TaxExcelResolverConstant_4","imc-rim-common"), "eleInvoiceNo");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("销方识别号","TaxExcelResolverConstant_7","imc-rim-common"), "salerTaxNo");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("销方名称","TaxExcelResolverConstant_8","imc-rim-common"), "salerName");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("购方识别号","TaxExcelResolverConstant_9","imc-rim-common"), "buyerTaxNo");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("购买方名称","TaxExcelResolverConstant_10","imc-rim-common"), "buyerName");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("开票日期","TaxExcelResolverConstant_5","imc-rim-common"), "invoiceDate");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("金额","TaxExcelResolverConstant_11","imc-rim-common"), "invoiceAmount");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("税额","TaxExcelResolverConstant_12","imc-rim-common"), "totalTaxAmount");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("价税合计","TaxExcelResolverConstant_13","imc-rim-common"), "totalAmount");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("发票来源","TaxExcelResolverConstant_25","imc-rim-common"), "invoiceSource");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("发票票种","TaxExcelResolverConstant_1","imc-rim-common"), "invoiceType");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("发票状态","TaxExcelResolverConstant_6","imc-rim-common"), "invoiceStatus");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("发票风险等级","TaxExcelResolverConstant_26","imc-rim-common"), "invoiceRiskLevel");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("开票人","TaxExcelResolverConstant_22","imc-rim-common"), "drawer");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("备注","TaxExcelResolverConstant_20","imc-rim-common"), "remark");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("校验码","TaxExcelResolverConstant_14","imc-rim-common"), "checkCode");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("销售方地址、电话","TaxExcelResolverConstant_15","imc-rim-common"), "salerAddressPhone");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("销售方开户行及账号","TaxExcelResolverConstant_16","imc-rim-common"), "salerAccount");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("购买方地址、电话","TaxExcelResolverConstant_17","imc-rim-common"), "buyerAddressPhone");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("购买方开户行及账号","TaxExcelResolverConstant_18","imc-rim-common"), "buyerAccount");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("密码区","TaxExcelResolverConstant_19","imc-rim-common"), "cipherArea");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("机器编号","TaxExcelResolverConstant_21","imc-rim-common"), "machineNo");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("收款人","TaxExcelResolverConstant_23","imc-rim-common"), "payee");
        VAT_ELE_ORDINARY_MAPPING.put(ResManager.loadKDString("复核人","TaxExcelResolverConstant_24","imc-rim-common"), "reviewer");

        // The same resource ids used above yield the same key strings here, but some map to other
        // names. For example, 序号 gives "seq" in the invoice map and "xh" here, and 税额 gives
        // "totalTaxAmount" there and "taxAmount" here. A lookup through the wrong map therefore
        // still succeeds, but it lands on a different field.
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("序号","TaxExcelResolverConstant_0","imc-rim-common"), "xh");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("发票代码","TaxExcelResolverConstant_2","imc-rim-common"), "invoiceCode");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("发票号码","TaxExcelResolverConstant_3","imc-rim-common"), "invoiceNo");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("数电票号码,全电发票号码","TaxExcelResolverConstant_4","imc-rim-common"), "eleInvoiceNo");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("销方识别号","TaxExcelResolverConstant_7","imc-rim-common"), "salerTaxNo");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("销方名称","TaxExcelResolverConstant_8","imc-rim-common"), "salerName");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("购方识别号","TaxExcelResolverConstant_9","imc-rim-common"), "buyerTaxNo");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("购买方名称","TaxExcelResolverConstant_10","imc-rim-common"), "buyerName");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("开票日期","TaxExcelResolverConstant_5","imc-rim-common"), "invoiceDate");
        // Goods columns from here to 税率 exist only in the item map. The invoice map has no entry
        // for them, so looking them up there returns null. In the other direction, address, bank
        // account, cipher, machine number, payee, reviewer and check-code labels are absent here.
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("税收分类编码","TaxExcelResolverConstant_28","imc-rim-common"), "goodsCode");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("货物或应税劳务名称","TaxExcelResolverConstant_27","imc-rim-common"), "goodsName");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("规格型号","TaxExcelResolverConstant_29","imc-rim-common"), "specModel");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("单位","TaxExcelResolverConstant_30","imc-rim-common"), "unit");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("数量","TaxExcelResolverConstant_31","imc-rim-common"), "num");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("单价","TaxExcelResolverConstant_32","imc-rim-common"), "unitPrice");
        // 金额 becomes "detailAmount" here rather than "invoiceAmount", which keeps the per-line
        // amount apart from the invoice total.
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("金额","TaxExcelResolverConstant_11","imc-rim-common"), "detailAmount");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("税率","TaxExcelResolverConstant_33","imc-rim-common"), "taxRate");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("税额","TaxExcelResolverConstant_12","imc-rim-common"), "taxAmount");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("价税合计","TaxExcelResolverConstant_13","imc-rim-common"), "totalAmount");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("发票来源","TaxExcelResolverConstant_25","imc-rim-common"), "invoiceSource");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("发票票种","TaxExcelResolverConstant_1","imc-rim-common"), "invoiceType");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("发票状态","TaxExcelResolverConstant_6","imc-rim-common"), "invoiceStatus");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("发票风险等级","TaxExcelResolverConstant_26","imc-rim-common"), "invoiceRiskLevel");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("开票人","TaxExcelResolverConstant_22","imc-rim-common"), "drawer");
        VAT_ELE_ORDINARY_ITEM_MAPPING.put(ResManager.loadKDString("备注","TaxExcelResolverConstant_20","imc-rim-common"), "remark");
    }

    /**
     * Returns the shared static map itself, not a copy. Any put or remove a caller makes is
     * therefore seen by every later caller of this method for the rest of the class's life.
     */
    public static Map<String, String> getInvoiceResolver() {
        return VAT_ELE_ORDINARY_MAPPING;
    }

    /**
     * Also returns the shared item map directly, with the same visibility of caller changes as the
     * invoice map.
     */
    public static Map<String, String> getInvoiceResolverItem() {
        return VAT_ELE_ORDINARY_ITEM_MAPPING;
    }
}
