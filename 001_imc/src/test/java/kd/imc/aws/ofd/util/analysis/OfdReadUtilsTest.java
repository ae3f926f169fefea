/*
 * Reads both sample OFD invoices end to end through OfdReadUtils.readData and checks the header
 * fields, totals and line items it extracts. The digital layout yields type "2" with invoiceType
 * "26", and the VAT layout yields type "1" with invoiceType "1".
 */
package kd.imc.aws.ofd.util.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.imc.aws.ofd.util.InvoiceSamples;

import org.junit.jupiter.api.Test;

class OfdReadUtilsTest {

    @Test
    void readsDigitalInvoice() throws Exception {
        // The labels travel in the template page, apart from the page texts.
        JSONObject result = OfdReadUtils.readData(InvoiceSamples.ofd(InvoiceSamples.DIGITAL_LABELS, InvoiceSamples.DIGITAL));
        assertEquals("2", result.getString("type"));
        JSONObject invoice = result.getJSONObject("invoice");
        assertEquals("26", invoice.getString("invoiceType"));
        assertEquals("24320000000000000001", invoice.getString("invoiceNo"));
        // The printed "2024年01月05日" comes back as "2024-01-05".
        assertEquals("2024-01-05", invoice.getString("invoiceDate"));
        assertEquals("北京测试科技有限公司", invoice.getString("buyerName"));
        assertEquals("91110000MA00000001", invoice.getString("buyerTaxNo"));
        assertEquals("上海示例贸易有限公司", invoice.getString("salerName"));
        assertEquals("91310000MA00000002", invoice.getString("salerTaxNo"));
        // The amounts of the 合计 row come back without the ¥ sign.
        assertEquals("120.00", invoice.getString("invoiceAmount"));
        assertEquals("15.60", invoice.getString("totalTaxAmount"));
        assertEquals("135.60", invoice.getString("totalAmount"));
        assertEquals("张三", invoice.getString("drawer"));
        // The remark keeps its own "项目编号:" prefix.
        assertEquals("项目编号:P-001", invoice.getString("remark"));
        JSONArray items = invoice.getJSONArray("items");
        assertEquals(2, items.size());
        JSONObject item = items.getJSONObject(0);
        // The "(加厚)" line under the first item is appended to its goods name.
        assertEquals("*日用品*毛巾(加厚)", item.getString("goodsName"));
        assertEquals("A100", item.getString("specModel"));
        assertEquals("条", item.getString("unit"));
        // Quantity and price keep their printed form, "2" and "50", with no decimals added.
        assertEquals("2", item.getString("num"));
        assertEquals("50", item.getString("unitPrice"));
        assertEquals("100.00", item.getString("detailAmount"));
        assertEquals("13%", item.getString("taxRate"));
        assertEquals("13.00", item.getString("taxAmount"));
        assertEquals("*办公用品*签字笔", items.getJSONObject(1).getString("goodsName"));
    }

    @Test
    void readsVatInvoice() throws Exception {
        JSONObject result = OfdReadUtils.readData(InvoiceSamples.ofd(InvoiceSamples.VAT_LABELS, InvoiceSamples.VAT));
        assertEquals("1", result.getString("type"));
        JSONObject invoice = result.getJSONObject("invoice");
        assertEquals("1", invoice.getString("invoiceType"));
        assertEquals("011001900111", invoice.getString("invoiceCode"));
        assertEquals("12345678", invoice.getString("invoiceNo"));
        assertEquals("2023-03-08", invoice.getString("invoiceDate"));
        // The check code printed in spaced groups is returned with its spaces removed.
        assertEquals("12345678901234567890", invoice.getString("checkCode"));
        assertEquals("北京测试科技有限公司", invoice.getString("buyerName"));
        assertEquals("91110000MA00000001", invoice.getString("buyerTaxNo"));
        assertEquals("上海示例贸易有限公司", invoice.getString("salerName"));
        assertEquals("91310000MA00000002", invoice.getString("salerTaxNo"));
        assertEquals("100.00", invoice.getString("invoiceAmount"));
        assertEquals("13.00", invoice.getString("totalTaxAmount"));
        assertEquals("113.00", invoice.getString("totalAmount"));
        assertEquals("张三", invoice.getString("drawer"));
        // The remark is the text beside the 备 and 注 labels.
        assertEquals("订单号:A-1", invoice.getString("remark"));
        JSONObject item = invoice.getJSONArray("items").getJSONObject(0);
        assertEquals("*日用品*毛巾", item.getString("goodsName"));
        assertEquals("100.00", item.getString("detailAmount"));
        assertEquals("13.00", item.getString("taxAmount"));
    }
}
