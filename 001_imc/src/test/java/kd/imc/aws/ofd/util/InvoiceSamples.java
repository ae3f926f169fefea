/*
 * Supplies fixed invoice layouts and renders them as an OFD package or a PDF for the reader tests.
 * Each entry is {x mm, baseline y mm from the top, text}. Labels are kept apart from page texts,
 * so an OFD can hold them in a template page while a PDF test draws both on one page. ofd zips a
 * one-page 210 × 140 mm document that points to a template page. pdf draws every text at 3 mm,
 * using Helvetica for Latin runs.
 */
package kd.imc.aws.ofd.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Invoices laid out for the tests: each text is {x mm, y mm (baseline), text}, font size 3 mm.
 */
public class InvoiceSamples {

    /** The vertical labels; an OFD keeps them in its template page. */
    public static final String[][] DIGITAL_LABELS = {
            {"8", "30", "购"}, {"8", "34", "买"}, {"8", "38", "方"}, {"8", "42", "信"}, {"8", "46", "息"},
            {"108", "30", "销"}, {"108", "34", "售"}, {"108", "38", "方"}, {"108", "42", "信"}, {"108", "46", "息"},
            {"8", "95", "备"}, {"8", "100", "注"}};

    /**
     * Digital invoice: items 100.00 + 20.00 = 120.00, tax 13.00 + 2.60 = 15.60, total 135.60.
     * "(加厚)" sits on its own line under the first item, and the total row is drawn as separate "合"
     * and "计" texts.
     */
    public static final String[][] DIGITAL = {
            {"140", "15", "发票号码:24320000000000000001"}, {"70", "18", "电子发票(普通发票)"},
            {"140", "21", "开票日期:2024年01月05日"},
            {"15", "32", "名称:北京测试科技有限公司"}, {"115", "32", "名称:上海示例贸易有限公司"},
            {"15", "40", "统一社会信用代码/纳税人识别号:91110000MA00000001"},
            {"115", "40", "统一社会信用代码/纳税人识别号:91310000MA00000002"},
            {"20", "55", "项目名称"}, {"60", "55", "规格型号"}, {"85", "55", "单位"}, {"100", "55", "数量"},
            {"118", "55", "单价"}, {"140", "55", "金额"}, {"158", "55", "税率/征收率"}, {"185", "55", "税额"},
            {"10", "61", "*日用品*毛巾"}, {"60", "61", "A100"}, {"86", "61", "条"}, {"102", "61", "2"},
            {"120", "61", "50"}, {"140", "61", "100.00"}, {"162", "61", "13%"}, {"185", "61", "13.00"},
            {"10", "65", "(加厚)"},
            {"10", "70", "*办公用品*签字笔"}, {"86", "70", "支"}, {"102", "70", "10"}, {"120", "70", "2"},
            {"140", "70", "20.00"}, {"162", "70", "13%"}, {"185", "70", "2.60"},
            {"20", "78", "合"}, {"30", "78", "计"}, {"140", "78", "¥120.00"}, {"185", "78", "¥15.60"},
            {"10", "86", "价税合计(大写)"}, {"50", "86", "壹佰叁拾伍圆陆角整"}, {"140", "86", "(小写)¥135.60"},
            {"15", "97", "项目编号:P-001"}, {"15", "110", "开票人:张三"}};

    /**
     * Vertical labels of the VAT layout, one character per text.
     */
    public static final String[][] VAT_LABELS = {
            {"8", "33", "购"}, {"8", "37", "买"}, {"8", "41", "方"}, {"110", "33", "密"}, {"110", "37", "码"},
            {"110", "41", "区"}, {"8", "85", "销"}, {"8", "89", "售"}, {"8", "93", "方"}, {"110", "85", "备"},
            {"110", "91", "注"}};

    /**
     * VAT invoice: one item of 100.00 with 13.00 tax, total 113.00. The check code is printed in
     * groups separated by spaces.
     */
    public static final String[][] VAT = {
            {"150", "10", "发票代码:011001900111"}, {"70", "12", "北京增值税电子普通发票"},
            {"150", "15", "发票号码:12345678"}, {"150", "20", "开票日期:2023年03月08日"},
            {"150", "25", "校验码:12345 67890 12345 67890"},
            {"15", "31", "名称:北京测试科技有限公司"}, {"15", "35", "纳税人识别号:91110000MA00000001"},
            {"117", "35", "03*+<12>3/4-5"}, {"15", "39", "地址、电话:北京市海淀区1号"},
            {"15", "43", "开户行及账号:工商银行1234567890"},
            {"15", "50", "货物或应税劳务、服务名称"}, {"65", "50", "规格型号"}, {"85", "50", "单位"},
            {"100", "50", "数量"}, {"118", "50", "单价"}, {"140", "50", "金额"}, {"160", "50", "税率"},
            {"185", "50", "税额"},
            {"10", "56", "*日用品*毛巾"}, {"65", "56", "A100"}, {"86", "56", "条"}, {"102", "56", "2"},
            {"120", "56", "50"}, {"140", "56", "100.00"}, {"161", "56", "13%"}, {"185", "56", "13.00"},
            {"20", "70", "合计"}, {"140", "70", "¥100.00"}, {"185", "70", "¥13.00"},
            {"10", "77", "价税合计(大写)"}, {"50", "77", "壹佰壹拾叁圆整"}, {"140", "77", "(小写)¥113.00"},
            {"15", "83", "名称:上海示例贸易有限公司"}, {"15", "87", "纳税人识别号:91310000MA00000002"},
            {"117", "87", "订单号:A-1"}, {"15", "91", "地址、电话:上海市浦东新区2号"},
            {"15", "95", "开户行及账号:建设银行9876543210"},
            {"10", "103", "收款人:李四"}, {"60", "103", "复核:王五"}, {"110", "103", "开票人:张三"},
            {"160", "103", "销售方:(章)"}};

    /** An OFD of one page whose labels stand in a template page. */
    public static byte[] ofd(String[][] template, String[][] page) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // OFD.xml points to the document root, which declares the page area, template page ID
            // 1 and page ID 2 with their content paths.
            put(zip, "OFD.xml", "<ofd:OFD xmlns:ofd=\"http://www.ofdspec.org/2016\"><ofd:DocBody>"
                    + "<ofd:DocRoot>Doc_0/Document.xml</ofd:DocRoot></ofd:DocBody></ofd:OFD>");
            put(zip, "Doc_0/Document.xml", "<ofd:Document xmlns:ofd=\"http://www.ofdspec.org/2016\"><ofd:CommonData>"
                    + "<ofd:PageArea><ofd:PhysicalBox>0 0 210 140</ofd:PhysicalBox></ofd:PageArea>"
                    + "<ofd:TemplatePage ID=\"1\" BaseLoc=\"Tpls/Tpl_0/Content.xml\"/></ofd:CommonData>"
                    + "<ofd:Pages><ofd:Page ID=\"2\" BaseLoc=\"Pages/Page_0/Content.xml\"/></ofd:Pages></ofd:Document>");
            // The template page carries no template reference of its own, while the page refers
            // back to TemplateID 1.
            put(zip, "Doc_0/Tpls/Tpl_0/Content.xml", page(template, ""));
            put(zip, "Doc_0/Pages/Page_0/Content.xml", page(page, "<ofd:Template TemplateID=\"1\"/>"));
        }
        return bytes.toByteArray();
    }

    /**
     * Builds the content XML of one page, one TextObject per text.
     */
    private static String page(String[][] texts, String template) {
        StringBuilder xml = new StringBuilder("<ofd:Page xmlns:ofd=\"http://www.ofdspec.org/2016\">" + template
                + "<ofd:Content><ofd:Layer>");
        for (String[] text : texts) {
            // DeltaX holds one advance per gap between characters: 1.6 mm after an ASCII character
            // and 3 mm after any other. "A100" gives "1.6 1.6 1.6", and a single character gets no
            // DeltaX.
            StringBuilder deltaX = new StringBuilder();
            for (int i = 0; i < text[2].length() - 1; i++) {
                deltaX.append(text[2].charAt(i) < 128 ? " 1.6" : " 3");
            }
            // The boundary starts 3 mm above the baseline in a fixed 100 × 4 mm box, and the code
            // sits at Y = 3, so the baseline lands back on y. For example, y 32 gives "x 29.0 100
            // 4". "&" is escaped first so that the entities added for "<" and ">" are not escaped
            // again.
            xml.append("<ofd:TextObject Boundary=\"").append(text[0]).append(' ').append(Double.parseDouble(text[1]) - 3)
                    .append(" 100 4\" Font=\"1\" Size=\"3\"><ofd:TextCode X=\"0\" Y=\"3\"")
                    .append(deltaX.length() == 0 ? "" : " DeltaX=\"" + deltaX.toString().trim() + "\"").append('>')
                    .append(text[2].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</ofd:TextCode></ofd:TextObject>");
        }
        return xml.append("</ofd:Layer></ofd:Content></ofd:Page>").toString();
    }

    private static void put(ZipOutputStream zip, String name, String content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** A PDF with one page for each layout, drawn in a CJK font. */
    public static PDDocument pdf(String[][]... pages) throws IOException {
        PDDocument document = new PDDocument();
        // Loads the CJK font from a fixed local path, so the font file must exist there.
        PDType0Font font = PDType0Font.load(document, new File("/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf"));
        float mm = 72 / 25.4f;
        PDRectangle size = new PDRectangle(210 * mm, 140 * mm);
        for (String[][] texts : pages) {
            PDPage page = new PDPage(size);
            document.addPage(page);
            try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                for (String[] text : texts) {
                    stream.beginText();
                    // PDF y runs up from the bottom, so a baseline 32 mm from the top is drawn at
                    // 140 − 32 = 108 mm.
                    stream.newLineAtOffset(Float.parseFloat(text[0]) * mm, (140 - Float.parseFloat(text[1])) * mm);
                    // the CJK font has no Latin glyphs: Latin runs are drawn in Helvetica
                    for (String run : text[2].split("(?<=[\\x00-\\xff])(?=[^\\x00-\\xff])|(?<=[^\\x00-\\xff])(?=[\\x00-\\xff])")) {
                        // The split regex cuts only where characters up to 0xff meet characters
                        // above it, and it consumes none. Each run is therefore uniform, and its
                        // first character picks the font: "名称:北京" becomes "名称", ":", "北京".
                        stream.setFont(run.charAt(0) <= 0xff ? PDType1Font.HELVETICA : font, 3 * mm);
                        stream.showText(run);
                    }
                    stream.endText();
                }
            }
        }
        // The caller owns the returned document and must close it.
        return document;
    }
}
