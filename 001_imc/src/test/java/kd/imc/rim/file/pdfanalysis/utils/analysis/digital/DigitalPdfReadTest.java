package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import kd.imc.aws.ofd.util.InvoiceSamples;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;

class DigitalPdfReadTest {

    @Test
    void readsDigitalInvoicePdf() throws Exception {
        try (PDDocument document = InvoiceSamples.pdf(all(InvoiceSamples.DIGITAL))) {
            JSONObject result = new DigitalPdfRead().read(document, InvoiceTypeEnum.DIGITAL_ELE_INVOICE_ORDINARY);
            assertEquals("2", result.getString("type"));
            JSONObject invoice = result.getJSONObject("invoice");
            assertEquals("26", invoice.getString("invoiceType"));
            assertEquals("24320000000000000001", invoice.getString("invoiceNo"));
            assertEquals("2024-01-05", invoice.getString("invoiceDate"));
            assertEquals("北京测试科技有限公司", invoice.getString("buyerName"));
            assertEquals("91310000MA00000002", invoice.getString("salerTaxNo"));
            assertEquals("120.00", invoice.getString("invoiceAmount"));
            assertEquals("15.60", invoice.getString("totalTaxAmount"));
            assertEquals("135.60", invoice.getString("totalAmount"));
            assertEquals("张三", invoice.getString("drawer"));
            assertEquals("项目编号:P-001", invoice.getString("remark"));
            JSONArray items = invoice.getJSONArray("items");
            assertEquals(2, items.size());
            assertEquals("*日用品*毛巾(加厚)", items.getJSONObject(0).getString("goodsName"));
            assertEquals("2.60", items.getJSONObject(1).getString("taxAmount"));
        }
    }

    @Test
    void documentInformationFillsOnlyWhatTheTextLacks() throws Exception {
        String[][] noNumber = Arrays.stream(all(InvoiceSamples.DIGITAL)).filter(t -> !t[2].startsWith("发票号码"))
                .toArray(String[][]::new);
        try (PDDocument document = InvoiceSamples.pdf(noNumber)) {
            document.getDocumentInformation().setCustomMetadataValue("InvoiceNumber", "24320000000000000009");
            document.getDocumentInformation().setCustomMetadataValue("IssueTime", "2030-01-01");
            JSONObject invoice = new DigitalPdfRead().read(document, InvoiceTypeEnum.DIGITAL_ELE_INVOICE_ORDINARY)
                    .getJSONObject("invoice");
            assertEquals("24320000000000000009", invoice.getString("invoiceNo"));
            assertEquals("2024-01-05", invoice.getString("invoiceDate"));
        }
    }

    @Test
    void readsEachInvoiceOfTheArray() throws Exception {
        try (PDDocument document = InvoiceSamples.pdf(all(InvoiceSamples.DIGITAL), all(InvoiceSamples.DIGITAL))) {
            JSONObject result = new DigitalPdfRead().readArray(document, InvoiceTypeEnum.DIGITAL_ELE_INVOICE_ORDINARY);
            JSONArray invoices = result.getJSONArray("invoice");
            assertEquals(2, invoices.size());
            assertEquals("24320000000000000001", invoices.getJSONObject(1).getString("invoiceNo"));
            assertEquals("135.60", invoices.getJSONObject(1).getString("totalAmount"));
            assertEquals(2, invoices.getJSONObject(1).getJSONArray("items").size());
        }
    }

    @Test
    void arrayIsNullWhenFirstAndLastPagesDiffer() throws Exception {
        String[][] other = Arrays.stream(all(InvoiceSamples.DIGITAL))
                .map(t -> new String[]{t[0], t[1], t[2].replace("24320000000000000001", "24320000000000000002")})
                .toArray(String[][]::new);
        try (PDDocument document = InvoiceSamples.pdf(all(InvoiceSamples.DIGITAL), other)) {
            assertNull(new DigitalPdfRead().readArray(document, InvoiceTypeEnum.DIGITAL_ELE_INVOICE_ORDINARY));
        }
    }

    /** The page's text and its labels, as a PDF draws them together. */
    static String[][] all(String[][] texts) {
        String[][] labels = InvoiceSamples.DIGITAL_LABELS;
        String[][] page = Arrays.copyOf(labels, labels.length + texts.length);
        System.arraycopy(texts, 0, page, labels.length, texts.length);
        return page;
    }
}
