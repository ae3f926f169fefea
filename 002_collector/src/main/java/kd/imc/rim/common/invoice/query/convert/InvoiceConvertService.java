/*
 * Converts stored invoice data, a map keyed by storage field names, into interface JSON keyed by
 * API names, using the FIELDS and ITEM_FIELDS tables that the static block builds once. An
 * instance holds the stored type code, which is turned back into the interface type string, and an
 * optional set of API names that limits the output. InvoiceSaveService reads the same tables the
 * other way round, from API name to storage name, and FILE_FIELDS marks the FIELDS keys that
 * belong to the file entity rather than the invoice.
 */
package kd.imc.rim.common.invoice.query.convert;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.imc.rim.common.constant.InputInvoiceTypeEnum;

/**
 * 保存的发票数据（字段名）与接口发票JSON（字段名同TaxExcelResolverConstant）的转换
 */
public class InvoiceConvertService {

    /**
     * 发票（rim_invoice）与文件（rim_invoice_file）的字段，保存名 → 接口名
     */
    public static final Map<String, String> FIELDS = new LinkedHashMap<>();

    /**
     * 文件的字段（保存名）
     */
    public static final String[] FILE_FIELDS = {"pdf_url", "ofd_url", "image_url", "snapshot_url", "file_type"};

    /**
     * 明细行（rim_invoice_detail 的 items 分录）的字段，保存名 → 接口名
     */
    public static final Map<String, String> ITEM_FIELDS = new LinkedHashMap<>();

    static {
        // Flat list of storage-name and API-name pairs, where each even index is a key and the
        // following odd index its value; the length must stay even, or the loop reads past the
        // end.
        String[] fields = {"serial_no", "serialNo", "invoice_code", "invoiceCode", "invoice_no", "invoiceNo",
                "invoice_date", "invoiceDate", "buyer_name", "buyerName", "buyer_tax_no", "buyerTaxNo", "saler_name",
                "salerName", "saler_tax_no", "salerTaxNo", "invoice_amount", "invoiceAmount", "total_tax_amount",
                "totalTaxAmount", "total_amount", "totalAmount", "check_code", "checkCode", "remark", "remark",
                "check_status", "checkStatus", "expense_status", "expenseStatus", "resource", "resource",
                "pdf_url", "pdfUrl", "ofd_url", "ofdUrl", "image_url", "imageUrl", "snapshot_url", "snapshotUrl",
                "file_type", "fileType"};
        for (int i = 0; i < fields.length; i += 2) {
            FIELDS.put(fields[i], fields[i + 1]);
        }
        // Item pairs use the same even and odd layout, and LinkedHashMap keeps iteration in this
        // order.
        String[] itemFields = {"goods_name", "goodsName", "spec_model", "specModel", "unit", "unit", "num", "num",
                "unit_price", "unitPrice", "detail_amount", "detailAmount", "tax_rate", "taxRate", "tax_amount",
                "taxAmount"};
        for (int i = 0; i < itemFields.length; i += 2) {
            ITEM_FIELDS.put(itemFields[i], itemFields[i + 1]);
        }
    }

    /**
     * Stored type code; convert writes the matching interface string as invoiceType, or null when
     * there is none.
     */
    private final Long invoiceType;

    /**
     * API names to keep; null keeps every mapped field, and detail rows are emitted only when
     * "items" is in the set.
     */
    private final Set<String> fields;

    private InvoiceConvertService(Long invoiceType, Set<String> fields) {
        this.invoiceType = invoiceType;
        this.fields = fields;
    }

    /**
     * @param fields 只转换这些接口字段，为null时全部转换
     */
    public static InvoiceConvertService newInstance(Long invoiceType, Set<String> fields) {
        return new InvoiceConvertService(invoiceType, fields);
    }

    /**
     * 保存的数据转为接口JSON：发票类型为接口类型，id 为 mainId，明细为 items
     */
    @SuppressWarnings("unchecked")
    public JSONObject convert(Map<String, Object> data) {
        JSONObject invoice = new JSONObject();
        FIELDS.forEach((name, apiName) -> {
            // containsKey is tested, not the value, so a stored key holding null is still copied
            // as a null API value.
            if (data.containsKey(name) && (fields == null || fields.contains(apiName))) {
                invoice.put(apiName, data.get(name));
            }
        });
        // invoiceType and mainId are written after the filtered loop, so they appear whatever the
        // field set is.
        invoice.put("invoiceType", InputInvoiceTypeEnum.getAwsType(invoiceType));
        invoice.put("mainId", data.get("id"));
        // Rows must be a List of maps, as DynamicObjectUtil produces for entry collections; any
        // other value under items is ignored.
        if (data.get("items") instanceof List && (fields == null || fields.contains("items"))) {
            JSONArray items = new JSONArray();
            for (Map<String, Object> row : (List<Map<String, Object>>) data.get("items")) {
                JSONObject item = new JSONObject();
                // Unlike the invoice fields, every ITEM_FIELDS key is written whether or not the
                // row has it, so each item carries all eight API keys, some possibly null.
                ITEM_FIELDS.forEach((name, apiName) -> item.put(apiName, row.get(name)));
                items.add(item);
            }
            invoice.put("items", items);
        }
        return invoice;
    }

    /**
     * 把 from 中 to 还没有的值放入 to
     */
    public static void putAll(Map<String, Object> to, Map<String, Object> from) {
        // putIfAbsent keeps the value already in to, so earlier maps win; under the Map contract a
        // key mapped to null in to counts as absent and is filled from from.
        from.forEach(to::putIfAbsent);
    }
}
