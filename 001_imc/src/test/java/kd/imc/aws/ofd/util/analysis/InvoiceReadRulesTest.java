/*
 * Checks single reading rules rather than whole invoices: mapping title text to InvoiceTypeEnum,
 * deriving a missing total, where item rows stop, how positioned texts merge into cells, titles
 * split into single characters, and how unrecognised or non-OFD input is reported. Most cases
 * start from InvoiceSamples and drop or reshape some of its texts.
 */
package kd.imc.aws.ofd.util.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import kd.imc.aws.ofd.util.InvoiceSamples;
import kd.imc.aws.ofd.util.model.TextCode;
import kd.imc.aws.ofd.util.model.VatInvoiceItem;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.InvoiceTypeEnum;

import org.junit.jupiter.api.Test;

class InvoiceReadRulesTest {

    @Test
    void invoiceTypeFromTitleAndShortForms() {
        // Full titles, a title with a region prefix and short forms all resolve, while an
        // unrelated label resolves to null.
        assertEquals(InvoiceTypeEnum.DIGITAL_ELE_INVOICE_SPECIAL, InvoiceTypeEnum.getByDesc("电子发票(增值税专用发票)"));
        assertEquals(InvoiceTypeEnum.VAT_ELE_INVOICE_SPECIAL, InvoiceTypeEnum.getByDesc("上海增值税电子专用发票"));
        assertEquals(InvoiceTypeEnum.VAT_ELE_INVOICE_SPECIAL, InvoiceTypeEnum.getByDesc("增值税专用发票"));
        assertEquals(InvoiceTypeEnum.VAT_ELE_INVOICE_ORDINARY, InvoiceTypeEnum.getByDesc("增值税普通发票"));
        assertEquals(InvoiceTypeEnum.DIGITAL_ELE_INVOICE_ORDINARY, InvoiceTypeEnum.getByDesc("电子普通发票"));
        assertEquals(InvoiceTypeEnum.DIGITAL_ELE_INVOICE_SPECIAL, InvoiceTypeEnum.getByDesc("电子专用发票"));
        assertNull(InvoiceTypeEnum.getByDesc("发票号码"));
    }

    @Test
    void totalIsTaxPlusAmountWhenNoneIsPrinted() throws Exception {
        // Drops the "(小写)¥135.60" text, so the reader must reach 135.60 from 120.00 + 15.60.
        String[][] page = Arrays.stream(InvoiceSamples.DIGITAL).filter(t -> !t[2].contains("小写")).toArray(String[][]::new);
        JSONObject invoice = OfdReadUtils.readData(InvoiceSamples.ofd(InvoiceSamples.DIGITAL_LABELS, page))
                .getJSONObject("invoice");
        assertEquals("135.60", invoice.getString("totalAmount"));
    }

    @Test
    void itemRowsEndAtSubtotalOrTotal() {
        // The rows are a header, one item, a "小计" row and then a second item. The subtotal ends
        // the list, so only the 1.00 item is read.
        List<List<TextCode>> rows = Arrays.asList(row("项目名称", "金额"), row("*a*b", "1.00"), row("小计", "1.00"),
                row("*c*d", "2.00"));
        List<VatInvoiceItem> items = new ArrayList<>();
        DigitalInvoiceRead.setInitItemList(rows, items);
        assertEquals(1, items.size());
        assertEquals("1.00", items.get(0).getDetailAmount());
        // isDetailEnd needs "合" followed by "计"; "合" followed by "同" is not an end.
        assertTrue(DigitalInvoiceRead.isDetailEnd(row("合", "计"), "合"));
        assertFalse(DigitalInvoiceRead.isDetailEnd(row("合", "同"), "合"));
    }

    @Test
    void cellsJoinAcrossAColonOnly() {
        Map<BigDecimal, Map<BigDecimal, TextCode>> rows = new TreeMap<>();
        // Texts that share the second value stand in one row. "名称:" ends in a colon, so "甲公司" is
        // joined to it, while "金额" and "100" stay two cells on one line although their second
        // values differ by 1.
        OfdReadUtils.setSortContentData(rows, new BigDecimal(10), new BigDecimal(100), new BigDecimal(20), "名称:", 2);
        OfdReadUtils.setSortContentData(rows, new BigDecimal(35), new BigDecimal(100), new BigDecimal(20), "甲公司", 2);
        OfdReadUtils.setSortContentData(rows, new BigDecimal(10), new BigDecimal(200), new BigDecimal(20), "金额", 2);
        OfdReadUtils.setSortContentData(rows, new BigDecimal(35), new BigDecimal(201), new BigDecimal(20), "100", 2);
        List<List<TextCode>> lines = OfdReadUtils.getListByMap(OfdReadUtils.secondSort(rows));
        assertEquals("名称:甲公司", lines.get(0).get(0).getContent());
        assertEquals(2, lines.get(1).size());
    }

    @Test
    void titleSplitIntoSeveralTextNodes() throws Exception {
        // Replaces the title with one text per character at x 70, 73, 76 …, 3 mm apart on baseline
        // 18.
        String[][] page = Arrays.stream(InvoiceSamples.DIGITAL).flatMap(t -> t[2].startsWith("电子发票")
                ? IntStream.range(0, t[2].length()).mapToObj(i -> new String[]{String.valueOf(70 + 3 * i), "18", t[2].substring(i, i + 1)})
                : Stream.<String[]>of(t)).toArray(String[][]::new);
        JSONObject result = OfdReadUtils.readData(InvoiceSamples.ofd(InvoiceSamples.DIGITAL_LABELS, page));
        assertEquals("2", result.getString("type"));
        assertEquals("26", result.getJSONObject("invoice").getString("invoiceType"));
    }

    @Test
    void fileWithoutTitleOrNotOfd() throws Exception {
        String[][] page = Arrays.stream(InvoiceSamples.DIGITAL).filter(t -> !t[2].startsWith("电子发票")).toArray(String[][]::new);
        JSONObject result = OfdReadUtils.readData(InvoiceSamples.ofd(InvoiceSamples.DIGITAL_LABELS, page));
        // Without a title the OFD is reported as unsupported, and bytes that are no OFD give an
        // error text starting with ERROR.
        assertEquals("-1", result.getString("type"));
        assertEquals("Unsupported files", result.getString("description"));
        result = OfdReadUtils.readData("not an ofd".getBytes());
        assertEquals("-1", result.getString("type"));
        assertTrue(result.getString("error").startsWith("ERROR"));
    }

    /**
     * Builds one row of cells set 100 apart in the first value, all sharing 300 and 20.
     */
    private static List<TextCode> row(String... contents) {
        List<TextCode> row = new ArrayList<>();
        for (int i = 0; i < contents.length; i++) {
            row.add(new TextCode(new BigDecimal(100 * i), new BigDecimal(300), new BigDecimal(20), contents[i]));
        }
        return row;
    }
}
