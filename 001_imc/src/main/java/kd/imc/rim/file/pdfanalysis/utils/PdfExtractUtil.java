/*
 * Reads one PDF page into text rows, joins them into page text through OfdReadUtils, and applies a
 * named-group regex to fill matching invoice fields. PDF pages thereby reuse the OFD
 * field-matching path.
 */
package kd.imc.rim.file.pdfanalysis.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;

import kd.imc.aws.ofd.util.analysis.InvoiceReadUtils;
import kd.imc.aws.ofd.util.analysis.OfdReadUtils;
import kd.imc.aws.ofd.util.model.VatInvoice;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.PdfReadUtil;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * pdf单页内容提取
 */
public class PdfExtractUtil {

    /**
     * 按正则读取一页（从1开始）的内容，返回该页匹配到的值
     */
    public static JSONObject getPageCodeNum2(VatInvoice invoice, PDDocument document, int pageNo, String regex,
            List<String> keys) throws IOException {
        // pageNo counts from 1, as PDFBox start and end pages do.
        String allText = OfdReadUtils.getDataJsonByList(PdfReadUtil.getContentListByPageNum(document, pageNo))
                .getString("allText");
        return InvoiceReadUtils.setPatternMatchValue(invoice, allText, regex, keys);
    }
}
