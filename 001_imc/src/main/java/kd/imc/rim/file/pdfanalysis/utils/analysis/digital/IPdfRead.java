/*
 * Contract for readers that parse a loaded PDF document of a given invoice type into JSON, through
 * read or readArray.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import com.alibaba.fastjson.JSONObject;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * pdf发票解析
 */
public interface IPdfRead {

    JSONObject read(PDDocument document, InvoiceTypeEnum invoiceType);

    JSONObject readArray(PDDocument document, InvoiceTypeEnum invoiceType);
}
