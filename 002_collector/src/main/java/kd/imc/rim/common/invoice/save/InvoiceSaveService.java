/*
 * Saves one interface invoice JSON for a single stored type into as many as four entities that
 * share a serial number: the invoice row, its file row, its detail row with item entries, and an
 * uncheck row when check_status is not "1". save first looks for an undeleted invoice with the
 * same type, code and number, so a repeated submission updates that row, then loads the related
 * rows by its serial number. It copies the mapped fields, saves invoice and file together, then
 * the detail, then the uncheck row, and builds its result by merging the saved rows and converting
 * them back through InvoiceConvertService.
 */
package kd.imc.rim.common.invoice.save;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.rim.common.constant.InputInvoiceTypeEnum;
import kd.imc.rim.common.invoice.query.convert.InvoiceConvertService;
import kd.imc.rim.common.invoice.verify.VerifyUtil;
import kd.imc.rim.common.utils.CommonUtils;
import kd.imc.rim.common.utils.DynamicObjectUtil;
import kd.imc.rim.common.utils.TenantUtils;

/**
 * 一种发票类型的保存：发票（rim_invoice）、文件（rim_invoice_file）、明细（rim_invoice_detail），
 * 未查验的发票另有查验结果（rim_invoice_uncheck，未查验过时为空），均以流水号关联
 */
public class InvoiceSaveService {

    private final Long invoiceType;

    private InvoiceSaveService(Long invoiceType) {
        this.invoiceType = invoiceType;
    }

    /**
     * 接口发票类型的保存服务，不能保存的类型为null
     */
    public static InvoiceSaveService newInstance(String awsType) {
        Long invoiceType = InputInvoiceTypeEnum.getInvoiceTypeByAwsType(awsType);
        return invoiceType == null ? null : new InvoiceSaveService(invoiceType);
    }

    /**
     * 数据本身（类型、代码、号码）对应的已保存发票，数电票不按代码；没有时为null
     */
    public DynamicObject getInvoiceDynamicObject(JSONObject data) {
        // The two electronic types have no invoice code, so null takes the place of the code
        // condition and matching relies on type, number and delete state.
        QFilter codeFilter = InputInvoiceTypeEnum.ELECTRIC_ORDINARY.getCode().equals(invoiceType)
                || InputInvoiceTypeEnum.ELECTRIC_SPECIAL.getCode().equals(invoiceType) ? null
                : new QFilter("invoice_code", "=", data.getString("invoiceCode"));
        // Rows with delete 3 are excluded, so such an invoice with the same number is not reused
        // and save creates a new one.
        return CommonUtils.loadSingle("rim_invoice", new QFilter[]{new QFilter("invoice_type", "=", invoiceType),
                codeFilter, new QFilter("invoice_no", "=", data.getString("invoiceNo")), new QFilter("delete", "!=", "3")});
    }

    /**
     * 保存发票：同一张发票沿用其流水号，否则为新发票。返回保存后的发票（发票类型为保存的类型编码，
     * mainId，未查验时还有 unCheckId）
     */
    public JSONObject save(JSONObject data) {
        // When nothing matches, row builds a new rim_invoice whose serial number is a random UUID
        // without its four dashes, 32 hex characters.
        DynamicObject invoice = row(getInvoiceDynamicObject(data), "rim_invoice", UUID.randomUUID().toString().replace("-", ""));
        String serialNo = invoice.getString("serial_no");
        // For a new serial number this map is empty, so the file and detail rows below are built
        // fresh with the same serial number.
        Map<String, DynamicObject> stored = VerifyUtil.queryInvoiceDynamicObjectBySerialNo(serialNo);
        // The file row holds the FILE_FIELDS values, which the loop below routes here instead of
        // to the invoice.
        DynamicObject file = row(stored.get("file"), "rim_invoice_file", serialNo);
        InvoiceConvertService.FIELDS.forEach((name, apiName) -> {
            // serial_no is skipped so the input cannot change the number that links the entities;
            // keys missing from the input leave the stored values as they are.
            if (data.containsKey(apiName) && !"serial_no".equals(name)) {
                (isFileField(name) ? file : invoice).set(name, data.get(apiName));
            }
        });
        // These are set after the copy loop, so the resolved type code and the current tenant
        // override the input; collect_type, resource and org_id are read by exactly those keys and
        // become null when absent.
        invoice.set("invoice_type", invoiceType);
        invoice.set("collect_type", data.get("collect_type"));
        invoice.set("resource", data.get("resource"));
        invoice.set("org_id", data.get("org_id"));
        invoice.set("tenant_no", TenantUtils.getTenantNo());
        // Invoice and file are saved in one call; the detail and uncheck rows are saved by later
        // calls.
        SaveServiceHelper.save(new DynamicObject[]{invoice, file});

        DynamicObject detail = row(stored.get("detail"), "rim_invoice_detail", serialNo);
        // Items are replaced as a whole only when the input has an items key; without one the
        // detail row is neither cleared nor saved, but it still feeds the merged result.
        if (data.containsKey("items")) {
            DynamicObjectCollection items = detail.getDynamicObjectCollection("items");
            items.clear();
            // items must be a JSONArray of JSONObjects, or the casts here and below throw.
            for (Object item : (JSONArray) data.get("items")) {
                DynamicObject row = items.addNew();
                InvoiceConvertService.ITEM_FIELDS.forEach((name, apiName) -> row.set(name, ((JSONObject) item).get(apiName)));
            }
            SaveServiceHelper.save(new DynamicObject[]{detail});
        }

        // merge gives invoice values priority over file and detail values; the converted
        // invoiceType is then replaced by the stored code, for example 26 in place of "26".
        JSONObject result = InvoiceConvertService.newInstance(invoiceType, null).convert(merge(invoice, file, detail));
        result.put("invoiceType", invoiceType);
        // Any check_status other than "1", null included, counts as unchecked and gets an uncheck
        // row keyed by the same serial number.
        if (!"1".equals(invoice.getString("check_status"))) {
            DynamicObject uncheck = row(CommonUtils.loadSingle("rim_invoice_uncheck", new QFilter[]{
                    new QFilter("serial_no", "=", serialNo), new QFilter("delete", "!=", "3")}), "rim_invoice_uncheck", serialNo);
            // 尚未查验时查验结果为空
            if (uncheck.get("check_result") == null) {
                uncheck.set("check_result", "");
            }
            SaveServiceHelper.save(new DynamicObject[]{uncheck});
            // unCheckId is the uncheck row's primary key, the kind of id that VerifyUtil accepts
            // in its uncheckIds list.
            result.put("unCheckId", uncheck.getPkValue());
        }
        return result;
    }

    /**
     * 发票、文件、明细合为一个map，发票的值优先
     */
    public static Map<String, Object> merge(DynamicObject invoice, DynamicObject file, DynamicObject detail) {
        // The invoice map comes first and file and then detail are added with putIfAbsent, so
        // invoice values win over file values, and file values over detail values; a null row adds
        // nothing.
        Map<String, Object> map = DynamicObjectUtil.dynamicObjectToMap(invoice);
        InvoiceConvertService.putAll(map, DynamicObjectUtil.dynamicObjectToMap(file));
        InvoiceConvertService.putAll(map, DynamicObjectUtil.dynamicObjectToMap(detail));
        return map;
    }

    private static boolean isFileField(String name) {
        for (String fileField : InvoiceConvertService.FILE_FIELDS) {
            if (fileField.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a stored row as it is, ignoring serialNo, or else a new row of entityName that
     * carries serialNo.
     */
    private static DynamicObject row(DynamicObject stored, String entityName, String serialNo) {
        if (stored != null) {
            return stored;
        }
        DynamicObject row = new DynamicObject(entityName);
        row.set("serial_no", serialNo);
        return row;
    }
}
