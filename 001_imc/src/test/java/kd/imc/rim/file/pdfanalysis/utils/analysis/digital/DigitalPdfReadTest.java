/*
 * Tests DigitalPdfRead on PDFs drawn from the sample layouts: reading a one-page digital invoice,
 * filling gaps from document metadata, and grouping pages into invoices with readArray. A PDF has
 * no template page, so every page is built with all(), which puts the labels in front of the
 * texts.
 */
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
            // The invoice type is passed in as an argument.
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
        // Removes the printed invoice number but keeps the printed date.
        String[][] noNumber = Arrays.stream(all(InvoiceSamples.DIGITAL)).filter(t -> !t[2].startsWith("发票号码"))
                .toArray(String[][]::new);
        try (PDDocument document = InvoiceSamples.pdf(noNumber)) {
            // Metadata offers both a number and a different date. Only the missing number is
            // taken, and the printed 2024-01-05 wins over 2030-01-01.
            document.getDocumentInformation().setCustomMetadataValue("InvoiceNumber", "24320000000000000009");
            document.getDocumentInformation().setCustomMetadataValue("IssueTime", "2030-01-01");
            JSONObject invoice = new DigitalPdfRead().read(document, InvoiceTypeEnum.DIGITAL_ELE_INVOICE_ORDINARY)
                    .getJSONObject("invoice");
            assertEquals("24320000000000000009", invoice.getString("invoiceNo"));
            assertEquals("2024-01-05", invoice.getString("invoiceDate"));
        }
    }

    @Test
    void readsEachInvoiceOfTheArrayWithTheTotalRowOnItsLastPage() throws Exception {
        // head keeps texts with a baseline up to 55 mm: title, number, date, parties and the
        // column header row.
        String[][] head = Arrays.stream(InvoiceSamples.DIGITAL).filter(t -> Integer.parseInt(t[1]) <= 55)
                .toArray(String[][]::new);
        // The match covers the whole string, so baselines 61 and 65 fit "6." and 70 fits "70".
        // firstItems are the two sample items plus the "(加厚)" line.
        String[][] firstItems = Arrays.stream(InvoiceSamples.DIGITAL).filter(t -> t[1].matches("6.|70"))
                .toArray(String[][]::new);
        // Last page of a two-page invoice: subtotal 1000.00 + 676.00 = 1676.00 with tax 130.00 +
        // 87.88 = 217.88, then the total 120.00 + 1676.00 = 1796.00, tax 15.60 + 217.88 = 233.48,
        // and the sum 2029.48.
        String[][] lastItems = {{"10", "61", "*电子元件*电阻"}, {"140", "61", "1000.00"}, {"185", "61", "130.00"},
                {"10", "70", "*电子元件*电容"}, {"140", "70", "676.00"}, {"185", "70", "87.88"},
                {"20", "78", "小"}, {"30", "78", "计"}, {"140", "78", "¥1676.00"}, {"185", "78", "¥217.88"},
                {"20", "82", "合"}, {"30", "82", "计"}, {"140", "82", "¥1796.00"}, {"185", "82", "¥233.48"},
                {"10", "88", "价税合计(大写)"}, {"140", "88", "(小写)¥2029.48"}, {"15", "97", "项目编号:P-002"}, {"15", "110", "开票人:张三"}};
        String[][] subtotal = {{"20", "78", "小"}, {"30", "78", "计"}, {"140", "78", "¥120.00"}, {"185", "78", "¥15.60"}};
        // Three pages: a complete one-page invoice, a page ending in a subtotal, and a page with
        // the total row. Two invoices are expected, the second spanning pages two and three,
        // although all three pages carry the same number.
        try (PDDocument document = InvoiceSamples.pdf(all(InvoiceSamples.DIGITAL),
                all(concat(head, firstItems, subtotal)), all(concat(head, lastItems)))) {
            JSONObject result = new DigitalPdfRead().readArray(document, InvoiceTypeEnum.DIGITAL_ELE_INVOICE_ORDINARY);
            JSONArray invoices = result.getJSONArray("invoice");
            assertEquals(2, invoices.size());
            assertEquals("135.60", invoices.getJSONObject(0).getString("totalAmount"));
            JSONObject twoPages = invoices.getJSONObject(1);
            assertEquals("24320000000000000001", twoPages.getString("invoiceNo"));
            assertEquals("1796.00", twoPages.getString("invoiceAmount"));
            assertEquals("233.48", twoPages.getString("totalTaxAmount"));
            assertEquals("2029.48", twoPages.getString("totalAmount"));
            assertEquals("项目编号:P-002", twoPages.getString("remark"));
            // Two items come from page two and two from page three, and index 3 is the 电容 row with
            // tax 87.88.
            assertEquals(4, twoPages.getJSONArray("items").size());
            assertEquals("87.88", twoPages.getJSONArray("items").getJSONObject(3).getString("taxAmount"));
        }
    }

    @Test
    void arrayIsNullWhenFirstAndLastPagesDiffer() throws Exception {
        // Every text of the second page has its number changed, so the first and last pages carry
        // different invoice numbers.
        String[][] other = Arrays.stream(all(InvoiceSamples.DIGITAL))
                .map(t -> new String[]{t[0], t[1], t[2].replace("24320000000000000001", "24320000000000000002")})
                .toArray(String[][]::new);
        try (PDDocument document = InvoiceSamples.pdf(all(InvoiceSamples.DIGITAL), other)) {
            assertNull(new DigitalPdfRead().readArray(document, InvoiceTypeEnum.DIGITAL_ELE_INVOICE_ORDINARY));
        }
    }

    /**
     * Flattens the arrays in the order given.
     */
    static String[][] concat(String[][]... parts) {
        return Arrays.stream(parts).flatMap(Arrays::stream).toArray(String[][]::new);
    }

    /** The page's text and its labels, as a PDF draws them together. */
    static String[][] all(String[][] texts) {
        return concat(InvoiceSamples.DIGITAL_LABELS, texts);
    }
}
