/*
 * Tests InvoiceEditOpenService against MemoryStore rows seeded for tenant t1. seed stores one
 * organisation and five rim_invoice rows: a type 26 invoice, an unchecked one with a stored check
 * result, two that share code and number, and one with expense_status 2. edit() applies name/value
 * overrides to a request and runs the service. The tests cover a successful edit, each refusal
 * message, re-serialising and duplicate marking, unchecked answers, and the buyer tax number
 * check.
 */
package kd.imc.rim.formplugin.message.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InvoiceEditOpenServiceTest {

    /**
     * Written with single quotes, which fastjson's parser accepts. Its orgNumber ORG01 matches the
     * seeded org.
     */
    private static final String DIGITAL = "{'serialNo':'S26','invoiceType':'26','invoiceNo':'24320000000000000001',"
            + "'invoiceDate':'2024-01-05','checkStatus':'1','buyerName':'甲','totalAmount':'135.60','orgNumber':'ORG01',"
            + "'items':[{'goodsName':'*日用品*毛巾','detailAmount':'100.00'}]}";

    @BeforeEach
    void seed() {
        MemoryStore.clear();
        // t1 matches the tenant_no of every seeded invoice.
        RequestContext.get().setTenantId("t1");
        save("bos_org", "{'id':100,'number':'ORG01','tax_no':'91110000MA01234567'}");
        // S26 carries collect_type 1 and resource 扫描, and an edit must keep both values.
        save("rim_invoice", "{'serial_no':'S26','invoice_type':26,'invoice_no':'24320000000000000001','check_status':'1',"
                + "'collect_type':'1','resource':'扫描','tenant_no':'t1'}");
        save("rim_invoice", "{'serial_no':'S1','invoice_type':1,'invoice_code':'011','invoice_no':'12345678','check_status':'0','tenant_no':'t1'}");
        // D1 and D2 share type, code and number; editing D1 marks D2 deleted.
        save("rim_invoice", "{'serial_no':'D1','invoice_type':1,'invoice_code':'022','invoice_no':'22222222','check_status':'1','tenant_no':'t1'}");
        save("rim_invoice", "{'serial_no':'D2','invoice_type':1,'invoice_code':'022','invoice_no':'22222222','check_status':'1','tenant_no':'t1'}");
        // expense_status 2 makes U1 refuse edits unless forceEdit is 1.
        save("rim_invoice", "{'serial_no':'U1','invoice_type':1,'invoice_code':'033','invoice_no':'33333333','check_status':'1','expense_status':'2','tenant_no':'t1'}");
        // The test expects the bracketed number, 1002, as errorCode and the text after the bracket
        // as description.
        save("rim_invoice_uncheck", "{'serial_no':'S1','check_result':'[1002]发票信息与税局不一致'}");
    }

    private static void save(String entity, String json) {
        DynamicObject row = new DynamicObject(entity);
        // Each JSON key becomes a field of the same name, and values keep fastjson's types, so id
        // 100 is stored as an Integer.
        JSON.parseObject(json).forEach(row::set);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    private static DynamicObject stored(String serialNo) {
        return MemoryStore.find("rim_invoice", new QFilter[]{new QFilter("serial_no", "=", serialNo)}).get(0);
    }

    private static ApiResult edit(String request, String... changes) {
        JSONObject data = JSON.parseObject(request);
        // changes are name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < changes.length; i += 2) {
            data.put(changes[i], changes[i + 1]);
        }
        return new InvoiceEditOpenService().doBusiness(data);
    }

    @Test
    void editsTheStoredInvoice() {
        ApiResult result = edit(DIGITAL, "remark", "已修改");
        JSONObject data = (JSONObject) result.getData();
        assertEquals("0000", data.getString("errorCode"));
        assertEquals("26", data.getString("invoiceType"));
        assertEquals("S26", data.getString("serialNo"));
        assertEquals("*日用品*毛巾", data.getJSONArray("items").getJSONObject(0).getString("goodsName"));
        DynamicObject invoice = stored("S26");
        assertEquals("已修改", invoice.getString("remark"));
        assertEquals("扫描", invoice.getString("resource"));
        assertEquals("1", invoice.getString("collect_type"));
        // 100 is the id of the org whose number is ORG01.
        assertEquals(100L, invoice.getLong("org_id"));
    }

    @Test
    void refusals() {
        // A null request is refused with code 1001 before any field is read.
        assertEquals("1001", new InvoiceEditOpenService().doBusiness(null).getErrorCode());
        assertEquals("参数为空:invoiceNo", edit(DIGITAL, "invoiceNo", "").getMessage());
        assertEquals("invoiceDate格式有误，应为yyyy-MM-dd", edit(DIGITAL, "invoiceDate", "2024/01/05").getMessage());
        assertEquals("totalAmount格式有误，应为数字", edit(DIGITAL, "totalAmount", "壹佰").getMessage());
        // Type 99 is rejected as unknown, and type 27 as known but not editable.
        assertEquals("当前发票类型有误", edit(DIGITAL, "invoiceType", "99").getMessage());
        assertEquals("当前发票无法修改", edit(DIGITAL, "invoiceType", "27").getMessage());
        String used = "{'serialNo':'U1','invoiceType':'1','invoiceCode':'033','invoiceNo':'33333333','invoiceDate':'2023-03-08','checkStatus':'1','totalAmount':'1'}";
        assertEquals("当前发票无法修改", edit(used).getMessage());
        // forceEdit 1 lets the used invoice U1 be edited.
        assertEquals("0000", ((JSONObject) edit(used, "forceEdit", "1").getData()).getString("errorCode"));
        // items given as a string instead of an array makes the edit fail.
        assertEquals("修改失败", edit(DIGITAL, "items", "x").getMessage());
    }

    @Test
    void oldSerialAndDuplicatesAreMarkedDeleted() {
        // A new invoice number yields a new serial, and the old S26 row gets delete 3.
        JSONObject data = (JSONObject) edit(DIGITAL, "invoiceNo", "24320000000000000009").getData();
        assertNotEquals("S26", data.getString("serialNo"));
        assertEquals("3", stored("S26").getString("delete"));

        // Editing D1 keeps D1 and marks its same code and number twin, D2, with delete 3.
        edit("{'serialNo':'D1','invoiceType':'1','invoiceCode':'022','invoiceNo':'22222222','invoiceDate':'2023-03-08','checkStatus':'1','totalAmount':'1'}");
        assertNull(stored("D1").getString("delete"));
        assertEquals("3", stored("D2").getString("delete"));
    }

    @Test
    void uncheckedInvoiceAnswersItsStoredCheckResult() {
        // S1 is unchecked: the answer carries its stored check result, and the row gets resource
        // 第三方 and collect_type 9 because none were stored.
        JSONObject data = (JSONObject) edit("{'serialNo':'S1','invoiceType':'1','invoiceCode':'011','invoiceNo':'12345678',"
                + "'invoiceDate':'2023-03-08','checkStatus':'0','totalAmount':'1'}").getData();
        assertEquals("1002", data.getString("errorCode"));
        assertEquals("发票信息与税局不一致", data.getString("description"));
        assertEquals("第三方", stored("S1").getString("resource"));
        assertEquals("9", stored("S1").getString("collect_type"));

        // Without a serialNo a new invoice is stored with check_status 0, and exactly one
        // rim_invoice_uncheck row is added for its serial.
        data = (JSONObject) edit("{'invoiceType':'1','invoiceCode':'011002300111','invoiceNo':'87654321',"
                + "'invoiceDate':'2023-03-08','checkStatus':'0','totalAmount':'1'}").getData();
        assertEquals("0000", data.getString("errorCode"));
        assertEquals("0", stored(data.getString("serialNo")).getString("check_status"));
        assertEquals(1, MemoryStore.find("rim_invoice_uncheck",
                new QFilter[]{new QFilter("serial_no", "=", data.getString("serialNo"))}).size());
    }

    @Test
    void verifyFlagChecksTheBuyerTaxNoAgainstTheOrg() {
        // This buyerTaxNo differs from the org's tax_no, giving errorLevel 2 on the answer and the
        // row and one rim_verify_statistics row.
        JSONObject data = (JSONObject) edit(DIGITAL, "verifyFlag", "1", "buyerTaxNo", "91440000MA99999999").getData();
        assertEquals("2", data.getString("errorLevel"));
        assertEquals("2", stored("S26").getString("error_level"));
        assertEquals("1", stored("S26").getString("verify_flag"));
        assertEquals("S26", MemoryStore.rows("rim_verify_statistics").get(0).getString("serial_no"));

        // ORG99 matches no org, yet org_id is still 100, the org with this taxNo, and the matching
        // buyer tax number gives errorLevel 0.
        data = (JSONObject) edit(DIGITAL, "verifyFlag", "1", "buyerTaxNo", "91110000MA01234567",
                "orgNumber", "ORG99", "taxNo", "91110000MA01234567").getData();
        assertEquals("0", data.getString("errorLevel"));
        assertEquals(100L, stored("S26").getLong("org_id"));
    }
}
