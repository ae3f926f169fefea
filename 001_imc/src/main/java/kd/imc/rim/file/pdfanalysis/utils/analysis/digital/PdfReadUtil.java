/*
 * PDF-only steps that feed the shared OFD parsing code. One extracts a page's positioned text into
 * rows, and the other falls back to the first date found in the text.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import java.io.IOException;
import java.util.List;

import kd.imc.aws.ofd.util.analysis.OfdReadUtils;
import kd.imc.aws.ofd.util.model.TextCode;
import kd.imc.aws.ofd.util.model.VatInvoice;
import kd.imc.rim.file.pdfanalysis.utils.ReUtil;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * pdf特有的读取方法，其余与ofd共用 OfdReadUtils、InvoiceReadUtils
 */
public class PdfReadUtil {

    /**
     * 读取一页（从1开始）的内容，按行排列
     */
    public static List<List<TextCode>> getContentListByPageNum(PDDocument document, int pageNo) throws IOException {
        PDFTextStripperDigital stripper = new PDFTextStripperDigital();
        // Sorting by position gives text in reading order rather than content-stream order.
        stripper.setSortByPosition(true);
        stripper.setStartPage(pageNo);
        stripper.setEndPage(pageNo);
        // The returned text is discarded. The call is made to fill the stripper's coordinate map,
        // which the next line reads.
        stripper.getText(document);
        return OfdReadUtils.getListByMap(stripper.getCoordinateMap());
    }

    /**
     * 开票日期与其标签分开时，取文本中第一个日期
     */
    public static void setSpecialInvoiceDate(VatInvoice invoice, String allText) {
        // The date is stored in its 年/月/日 form; formatDate is not applied here. If nothing
        // matches, any existing value is left unchanged.
        String date = ReUtil.get("(\\d{4}年\\d{1,2}月\\d{1,2}日)", allText, 1);
        if (date != null) {
            invoice.setInvoiceDate(date);
        }
    }
}
