/*
 * Loads saved invoices as interface JSON and checks them against request parameters. load gathers
 * serial numbers from uncheck ids and invoice ids, resolves each to its invoice, file and detail
 * rows through queryInvoiceDynamicObjectBySerialNo, and converts the merged rows with
 * InvoiceConvertService; verifyByMainIds and noVerify both build on it. updateDataStatus writes an
 * outcome back to every invoice row that has a given serial number and type.
 */
package kd.imc.rim.common.invoice.verify;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.rim.common.invoice.query.convert.InvoiceConvertService;
import kd.imc.rim.common.invoice.save.InvoiceSaveService;
import kd.imc.rim.common.utils.CommonUtils;
import kd.imc.rim.common.utils.StringUtils;

/**
 * 发票的查询与合规性校验
 */
public class VerifyUtil {

    /**
     * 流水号对应的未删除发票：main（rim_invoice）、file、detail；没有发票时为空map
     */
    public static Map<String, DynamicObject> queryInvoiceDynamicObjectBySerialNo(String serialNo) {
        Map<String, DynamicObject> map = new HashMap<>();
        DynamicObject main = CommonUtils.loadSingle("rim_invoice", new QFilter[]{new QFilter("serial_no", "=", serialNo),
                new QFilter("delete", "!=", "3")});
        if (main != null) {
            // file and detail are loaded only when an undeleted invoice exists, and either may
            // still be null, so callers must treat a missing key and a null value alike.
            map.put("main", main);
            map.put("file", CommonUtils.loadSingle("rim_invoice_file", new QFilter[]{new QFilter("serial_no", "=", serialNo)}));
            map.put("detail", CommonUtils.loadSingle("rim_invoice_detail", new QFilter[]{new QFilter("serial_no", "=", serialNo)}));
        }
        return map;
    }

    /**
     * 校验发票的购销方是否与参数一致、购买方税号是否为参数组织（orgId）的税号：一致 errorLevel 为0，
     * 不一致为2（verifySaler 为false时只校验购买方）
     */
    public static JSONArray verifyByMainIds(JSONObject param, List<Long> mainIds, List<Long> uncheckIds, boolean verifySaler) {
        // Invoices found through uncheck ids come first, then those found through invoice ids, and
        // an invoice reached through both lists appears twice.
        JSONArray invoices = load(mainIds, uncheckIds);
        Long orgId = param.getLong("orgId");
        // The organization's tax number is read once before the loop; with no orgId the
        // organization test is skipped.
        DynamicObject org = orgId == null ? null : QueryServiceHelper.queryOne("bos_org", "tax_no",
                new QFilter[]{new QFilter("id", "=", orgId)});
        for (int i = 0; i < invoices.size(); i++) {
            JSONObject invoice = invoices.getJSONObject(i);
            // same passes whenever a parameter is blank, so only the fields supplied are compared,
            // while a supplied orgId with no matching organization fails every invoice. With param
            // buyerName "A", no buyerTaxNo, no orgId, verifySaler false and an invoice buyerName
            // of "A", the result is "0".
            boolean same = same(param, invoice, "buyerName") && same(param, invoice, "buyerTaxNo")
                    && (!verifySaler || same(param, invoice, "salerName") && same(param, invoice, "salerTaxNo"))
                    && (orgId == null || org != null && Objects.equals(org.getString("tax_no"), invoice.getString("buyerTaxNo")));
            // The level is set on the returned JSON only; updateDataStatus is the separate call
            // that stores it.
            invoice.put("errorLevel", same ? "0" : "2");
        }
        return invoices;
    }

    /**
     * 记录发票的校验结果
     */
    public static void updateDataStatus(String errorLevel, String serialNo, Long invoiceType, Boolean verified) {
        // Only the two fields changed below are loaded, and no match gives an empty array, so no
        // row changes.
        DynamicObject[] invoices = BusinessDataServiceHelper.load("rim_invoice", "error_level,verify_flag", new QFilter[]{
                new QFilter("serial_no", "=", serialNo), new QFilter("invoice_type", "=", invoiceType)});
        for (DynamicObject invoice : invoices) {
            invoice.set("error_level", errorLevel);
            // A null verified counts as false and stores "0".
            invoice.set("verify_flag", Boolean.TRUE.equals(verified) ? "1" : "0");
        }
        SaveServiceHelper.save(invoices);
    }

    /**
     * 不校验，返回发票；data 为发票列表
     */
    public static Map<String, Object> noVerify(List<Long> mainIds, List<Long> uncheckIds, String billType) {
        Map<String, Object> result = new HashMap<>();
        // The result holds only data, the same list that verifyByMainIds would check, with no
        // errorLevel set.
        result.put("data", load(mainIds, uncheckIds));
        return result;
    }

    /**
     * 按发票id、未查验发票id取发票的接口JSON（发票类型为保存的类型编码）
     */
    private static JSONArray load(List<Long> mainIds, List<Long> uncheckIds) {
        // Only serial_no is read from these rows, since it is the link to the full invoice and its
        // related rows.
        List<DynamicObject> rows = new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load("rim_invoice_uncheck",
                "serial_no", new QFilter[]{new QFilter("id", "in", uncheckIds)})));
        rows.addAll(Arrays.asList(BusinessDataServiceHelper.load("rim_invoice", "serial_no",
                new QFilter[]{new QFilter("id", "in", mainIds)})));
        JSONArray invoices = new JSONArray();
        for (DynamicObject row : rows) {
            // Each serial number is resolved again, so a row whose invoice is missing or has
            // delete 3 is skipped below.
            Map<String, DynamicObject> stored = queryInvoiceDynamicObjectBySerialNo(row.getString("serial_no"));
            DynamicObject main = stored.get("main");
            if (main == null) {
                continue;
            }
            // The stored type goes to the converter so it can map back to the interface string,
            // and then replaces that string in the output.
            long invoiceType = main.getLong("invoice_type");
            JSONObject invoice = InvoiceConvertService.newInstance(invoiceType, null)
                    .convert(InvoiceSaveService.merge(main, stored.get("file"), stored.get("detail")));
            invoice.put("invoiceType", invoiceType);
            invoices.add(invoice);
        }
        return invoices;
    }

    private static boolean same(JSONObject param, JSONObject invoice, String field) {
        // A null or whitespace-only parameter always matches; otherwise the test is exact
        // String.equals, so a null invoice value fails.
        return StringUtils.isEmpty(param.getString(field)) || param.getString(field).equals(invoice.getString(field));
    }
}
