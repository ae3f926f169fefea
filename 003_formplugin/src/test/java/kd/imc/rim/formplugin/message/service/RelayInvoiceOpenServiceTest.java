/*
 * Tests RelayInvoiceOpenService, which hands invoices from their current collector to another
 * user. seed stores users 1 and 2 and three invoices: S1 (expense_status 1, collector 1), S2 (no
 * status, no collector) and S3 (status 2, collector 1). Each request is a JSON array of items, and
 * the answer lists items under success or fail. collectUser reads the first collector entry back
 * from the store.
 */
package kd.imc.rim.formplugin.message.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.rim.common.constant.ErrorType;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RelayInvoiceOpenServiceTest {

    @BeforeEach
    void seed() {
        MemoryStore.clear();
        // Only users 1 and 2 exist, so relay user 9 is unknown.
        for (long id = 1; id <= 2; id++) {
            DynamicObject user = new DynamicObject("bos_user");
            user.set("id", id);
            SaveServiceHelper.save(new DynamicObject[]{user});
        }
        invoice("S1", "1", 1L);
        invoice("S2", null, null);
        invoice("S3", "2", 1L);
    }

    private static void invoice(String serialNo, String expenseStatus, Long collectUser) {
        DynamicObject invoice = new DynamicObject("rim_invoice");
        invoice.set("serial_no", serialNo);
        invoice.set("expense_status", expenseStatus);
        if (collectUser != null) {
            // addNew appends one collector entry row, and collect_user holds the raw user id.
            invoice.getDynamicObjectCollection("collect_user_entry").addNew().set("collect_user", collectUser);
        }
        SaveServiceHelper.save(new DynamicObject[]{invoice});
    }

    private static JSONObject relay(String request) {
        // JSON.parse returns a JSONArray for array text and a JSONObject for object text; the
        // service receives either one as it is.
        ApiResult result = new RelayInvoiceOpenService().doBusiness(JSON.parse(request));
        return (JSONObject) result.getData();
    }

    private static Object collectUser(String serialNo) {
        List<DynamicObject> rows = MemoryStore.find("rim_invoice", new kd.bos.orm.query.QFilter[]{
                new kd.bos.orm.query.QFilter("serial_no", "=", serialNo)});
        // Throws when the invoice has no collector entry.
        return rows.get(0).getDynamicObjectCollection("collect_user_entry").get(0).getDynamicObject("collect_user").getPkValue();
    }

    @Test
    void handsTheInvoiceToTheRelayUser() {
        JSONObject data = relay("[{\"currentCollectUser\":1,\"relayCollectUser\":2,\"serialNo\":\"S1\"}]");
        assertEquals(1, data.getJSONArray("success").size());
        assertEquals(0, data.getJSONArray("fail").size());
        assertEquals(2L, collectUser("S1"));
    }

    @Test
    void invoiceWithoutCollectorsGetsTheRelayUser() {
        // An invoice with no status and no collectors is still handed over.
        relay("[{\"currentCollectUser\":1,\"relayCollectUser\":2,\"serialNo\":\"S2\"}]");
        assertEquals(2L, collectUser("S2"));
    }

    @Test
    void eachFailingItemCarriesItsMessage() {
        // Five items, each failing for a different reason: missing relayCollectUser, unknown user
        // 9, unknown serial S9, S3 not unused, and user 2 not being S1's collector.
        JSONObject data = relay("[{\"currentCollectUser\":1,\"serialNo\":\"S1\"},"
                + "{\"currentCollectUser\":1,\"relayCollectUser\":9,\"serialNo\":\"S1\"},"
                + "{\"currentCollectUser\":1,\"relayCollectUser\":2,\"serialNo\":\"S9\"},"
                + "{\"currentCollectUser\":1,\"relayCollectUser\":2,\"serialNo\":\"S3\"},"
                + "{\"currentCollectUser\":2,\"relayCollectUser\":1,\"serialNo\":\"S1\"}]");
        assertEquals(0, data.getJSONArray("success").size());
        // fail keeps request order, so message i belongs to item i.
        String[] messages = {"参数不正确：currentCollectUser, relayCollectUser, serialNo", "relayCollectUser不存在",
                "查无此票", "该票非未用，不能指派", "该票不属于2"};
        for (int i = 0; i < messages.length; i++) {
            assertEquals(messages[i], data.getJSONArray("fail").getJSONObject(i).getString("msg"));
        }
        // No item succeeded, so S1 keeps collector 1.
        assertEquals(1L, collectUser("S1"));
    }

    @Test
    void bodyThatIsNoArrayOrNothing() {
        // An object instead of an array gives FAIL, and a null body gives PARAM_NULL.
        ApiResult result = new RelayInvoiceOpenService().doBusiness(JSON.parse("{\"serialNo\":\"S1\"}"));
        assertFalse(result.getSuccess());
        assertEquals(ErrorType.FAIL.getCode(), result.getErrorCode());
        assertEquals(ErrorType.PARAM_NULL.getCode(), new RelayInvoiceOpenService().doBusiness(null).getErrorCode());
    }
}
