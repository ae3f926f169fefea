/*
 * Parses fully digital electronic invoice PDFs into VatInvoice models and returns them as JSON
 * through OfdReadUtils.getReturnJson. Each page is turned into rows of positioned text by
 * PdfReadUtil. setVatInvoice fills header, party, amount and remark fields from those rows, and
 * setFirstItemList collects item rows into a list that InvoiceReadUtils.setModelItemData attaches
 * afterwards. read builds a single invoice from all pages, using the PDF metadata as a fallback.
 * readArray splits the pages into several invoices, starting a new one after each page that yields
 * an amount.
 */
package kd.imc.rim.file.pdfanalysis.utils.analysis.digital;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.aws.ofd.util.analysis.InvoiceReadUtils;
import kd.imc.aws.ofd.util.analysis.OfdReadUtils;
import kd.imc.aws.ofd.util.model.TextCode;
import kd.imc.aws.ofd.util.model.VatInvoice;
import kd.imc.aws.ofd.util.model.VatInvoiceItem;
import kd.imc.rim.file.pdfanalysis.utils.PdfExtractUtil;
import kd.imc.rim.file.pdfanalysis.utils.ReUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;

/**
 * 数电pdf解析：数电普通发票 and 数电专用发票
 */

public class DigitalPdfRead implements IPdfRead {

    private static Log log = LogFactory.getLog(DigitalPdfRead.class);

    /**
     * Treats the whole document as one invoice; any exception is logged and returned as an error
     * JSON with no data instead of being thrown.
     */
    @Override
    public JSONObject read(PDDocument document, InvoiceTypeEnum invoiceType) {
        try {
            int totalPageNum = document.getPages().getCount();
            VatInvoice invoice = new VatInvoice(invoiceType.getCode());
            List<VatInvoiceItem> initItemList = new ArrayList<>();
            // Every page is passed its real number, so number, date, drawer and party fields come
            // only from page 1, while amounts and remark are tried on every page. Items from all
            // pages accumulate in one list.
            for (int i = 1; i <= totalPageNum; i++) {
                List<List<TextCode>> contentList = PdfReadUtil.getContentListByPageNum(document, i);
                // 此处项目明细连续获取，不支持不同项目号码的pdf
                setVatInvoice(invoice, contentList, i);
                setFirstItemList(contentList, initItemList);
            }
            // Items are attached once, after all pages are read, so rows from every page end up on
            // the same invoice.
            InvoiceReadUtils.setModelItemData(invoice, initItemList);

            // 获取文档PDDocumentInformation信息，获取发票号码和开票日期
            PDDocumentInformation info = document.getDocumentInformation();
            // Runs after page parsing, so the metadata only fills a number or date that the page
            // text did not supply.
            setValueFromPDDocumentInformation(invoice, info);

            return OfdReadUtils.getReturnJson("2", "数电票", null, invoice);
        } catch (Exception e) {
            log.error("解析数电pdf出错", e);
            return OfdReadUtils.getReturnJson("2", "数电票", "解析数电pdf出错", null);
        }

    }

    /**
     * Copies the InvoiceNumber and IssueTime metadata properties into the invoice only where the
     * field is still empty, so values parsed from page text always win.
     */
    private void setValueFromPDDocumentInformation(VatInvoice invoice, PDDocumentInformation info) {
        if (StringUtils.isEmpty(invoice.getInvoiceNo())) {
            Object obj = getValueFromPDDocumentInformation(info, "InvoiceNumber");
            if (obj != null) {
                invoice.setInvoiceNo(obj.toString());
            }
        }

        if (StringUtils.isEmpty(invoice.getInvoiceDate())) {
            Object obj = getValueFromPDDocumentInformation(info, "IssueTime");
            if (obj != null) {
                invoice.setInvoiceDate(obj.toString());
            }
        }
    }

    /**
     * Returns the value of the first given key that has a non-null string value, or null when info
     * is null or no key has a value.
     */
    private Object getValueFromPDDocumentInformation(PDDocumentInformation info, String... propertyKey) {
        if (info != null) {
            for (String pkey : propertyKey) {
                Object val = info.getPropertyStringValue(pkey);
                if (val != null) {
                    return val;
                }
            }
        }
        return null;
    }

    /**
     * Returns a list of invoices, or null when a multi-page document has different invoice numbers
     * on its first and last pages. Parse errors are logged and returned as an error JSON.
     */
    @Override
    public JSONObject readArray(PDDocument document, InvoiceTypeEnum invoiceType) {
        List<VatInvoice> invoiceList = new ArrayList<>();
        try {
            int totalPageNum = document.getPages().getCount();
            if (totalPageNum > 1) {
                VatInvoice vatInvoice = new VatInvoice();
                // Both pages are read with the same number/date pattern that setVatInvoice uses,
                // into one scratch invoice that is discarded afterwards. The check runs only when
                // there is more than one page.
                JSONObject firstPage = PdfExtractUtil.getPageCodeNum2(vatInvoice, document, 1, "(?:开票号码|发票号码):(?<invoiceNo>\\d{20})|开票日期:(?<invoiceDate>\\d{4}年\\d{1,2}月\\d{1,2}日)",
                        DigitalPdfConstants.INVOICE_CODE_KEYS);
                JSONObject lastPage = PdfExtractUtil.getPageCodeNum2(vatInvoice, document, totalPageNum, "(?:开票号码|发票号码):(?<invoiceNo>\\d{20})|开票日期:(?<invoiceDate>\\d{4}年\\d{1,2}月\\d{1,2}日)",
                        DigitalPdfConstants.INVOICE_CODE_KEYS);
                boolean isEqual = firstPage.getString("invoiceNo").equals(lastPage.getString("invoiceNo"));
                // 首页与末页发票号码不一致时返回null
                if (!isEqual) {
                    return null;
                }
            }

            VatInvoice invoice = new VatInvoice(invoiceType.getCode());
            List<VatInvoiceItem> initItemList = new ArrayList<>();
            // 当前发票的首页
            int invoiceFirstPage = 1;
            for (int i = 1; i <= totalPageNum; i++) {
                List<List<TextCode>> contentList = PdfReadUtil.getContentListByPageNum(document, i);
                // 此处项目明细连续获取，不支持不同项目号码的pdf
                if (invoice.getInvoiceAmount() == null) {
                    // The page number is counted from the current invoice's first page. For
                    // example, if invoice one ends on page 2, invoiceFirstPage becomes 3 and page
                    // 3 is parsed as page 1 of the next invoice.
                    setVatInvoice(invoice, contentList, i - invoiceFirstPage + 1);
                }
                setFirstItemList(contentList, initItemList);
                // A page that yields an amount closes the current invoice: its collected items are
                // attached, it is added to the result, and a fresh invoice of the same type and an
                // empty item list start for the next pages, whose first page is read as its page 1.
                if (invoice.getInvoiceAmount() != null) {
                    InvoiceReadUtils.setModelItemData(invoice, initItemList);
                    invoiceList.add(invoice);
                    invoice = new VatInvoice(invoice.getInvoiceType());
                    initItemList.clear();
                    invoiceFirstPage = i + 1;
                }
            }

            // Only invoices closed by an amount-bearing page are in the list; pages read after the
            // last such page add nothing.
            return OfdReadUtils.getReturnJson("2", ResManager.loadKDString("全电票", "DigitalPdfRead_0", "imc-rim-file"), null, invoiceList);
        } catch (Exception e) {
            log.error("解析全电pdf出错", e);
            return OfdReadUtils.getReturnJson("2", ResManager.loadKDString("全电票", "DigitalPdfRead_0", "imc-rim-file"), ResManager.loadKDString("解析全电pdf出错", "DigitalPdfRead_1", "imc-rim-file"), null);
        }
    }

    /**
     * Appends one item per table row to initItemList, which the caller shares across pages. Rows
     * before the row whose first cell contains "项目名称" are skipped, and that row supplies the
     * column header list used to split later rows. Reading stops at the first subtotal or total
     * row.
     */
    public void setFirstItemList(List<List<TextCode>> contentList, List<VatInvoiceItem> initItemList) {
        boolean detailFlag = false;
        List<TextCode> headList = null;
        for (List<TextCode> xList : contentList) {
            String everyFirstContent = InvoiceReadUtils.replaceSpaceToEmpty(xList.get(0).getContent());
            if (everyFirstContent.contains("项目名称")) {
                detailFlag = true;
                headList = InvoiceReadUtils.getItemHeadList(xList);
                continue;
            }
            if (!detailFlag) {
                continue;
            }

            // Checked before building an item, so the subtotal/total row itself never becomes an
            // item.
            if (isDetailEnd(xList, everyFirstContent)) {
                break;
            }
            initItemList.add(InvoiceReadUtils.getItemByXList(xList, headList, false));
        }
    }

    /**
     * Detects the end of the item table: a first cell of exactly "小计" or "合计", or a first cell of
     * "小" or "合" whose next cell is "计", which covers text split into separate cells.
     */
    public boolean isDetailEnd(List<TextCode> xList, String content) {
        // 明细结束
        if (content.equals("小计") || content.equals("合计")) {
            return true;
        }
        if ("小".equals(content) || "合".equals(content)) {
            TextCode nextTextCode = xList.get(1);
            String nextContent = InvoiceReadUtils.replaceSpaceToEmpty(nextTextCode.getContent());
            if ("计".equals(nextContent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the rows as page 1, so header and party fields are always attempted.
     */
    public void setVatInvoice(VatInvoice invoice, List<List<TextCode>> contentList) {
        setVatInvoice(invoice, contentList, 1);
    }

    /**
     * Invoice number, date, drawer and buyer/seller fields are read only from page 1;
     * amount, tax amount, total amount and remark are tried on every page.
     */
    public void setVatInvoice(VatInvoice invoice, List<List<TextCode>> contentList, int pageNo) {
        // The helper yields the page's joined text under "allText" and labelled anchor cells under
        // "specialMap"; the regular expressions work on the text, and the party and remark areas
        // are located from the anchors.
        JSONObject dataJson = OfdReadUtils.getDataJsonByList(contentList);
        @SuppressWarnings("unchecked")
        Map<String, TextCode> specialMap = (Map<String, TextCode>) dataJson.get("specialMap");
        String allText = dataJson.getString("allText");
        if (pageNo == 1) {
            // 解析开票日期。
            PdfReadUtil.setSpecialInvoiceDate(invoice, allText);
            InvoiceReadUtils.setPatternMatchValue(invoice, allText, "(?:开票号码|发票号码):(?<invoiceNo>\\d{20})|开票日期:(?<invoiceDate>\\d{4}年\\d{1,2}月\\d{1,2}日)",
                    DigitalPdfConstants.INVOICE_CODE_KEYS);

            InvoiceReadUtils.setPatternMatchValue(invoice, allText, "开票人:(?<drawer>\\S*)", DigitalPdfConstants.DRAWER_KEYS);

            // 格式化日期
            invoice.setInvoiceDate(InvoiceReadUtils.formatDate(invoice.getInvoiceDate()));

            setSpecialDataToInvoice(specialMap, invoice, contentList);
        }
        InvoiceReadUtils.setInvoiceAmount(invoice, allText);
        // First tries the total after "(小写)¥" up to a whitespace; if that gives nothing, takes
        // every non-space character after "(小写)".
        InvoiceReadUtils.setPatternMatchValue(invoice, allText, "\\u0028小写\\u0029\u00a5(?<totalAmount>\\S*)\\s", DigitalPdfConstants.AMOUNT_KEYS);
        if (invoice.getTotalAmount() == null) {
            InvoiceReadUtils.setPatternMatchValue(invoice, allText, "\\u0028小写\\u0029(?<totalAmount>\\S*)", DigitalPdfConstants.AMOUNT_KEYS);
        }
        // The remark is read only on a page where a total was found, because the total's row marks
        // the top of the remark area.
        if (invoice.getTotalAmount() != null) {
            setRemark(specialMap, invoice, contentList);
        }
    }

    /**
     * Finds the remark area below the total-amount anchor, or below the buyer tax-info bottom
     * anchor when there is no total. Its left bound is the right edge of the buyer label (x plus
     * width). Rows are read in order until one begins with "开票人". If the buyer anchor is absent,
     * the exception is logged and the remark is left as it was.
     */
    private static void setRemark(Map<String, TextCode> specialMap, VatInvoice invoice, List<List<TextCode>> contentList) {
        try {
            TextCode buyerInfoCode = specialMap.get(SpecialCodeEnum.BUYER_INFO.getCode());
            TextCode totalAmountCode = specialMap.get(SpecialCodeEnum.TOTAL_AMOUNT.getCode());
            // 备注区域的位置
            BigDecimal remarkLeftX = buyerInfoCode.getX().add(buyerInfoCode.getWidth());
            // 备注区域上边界取合计的位置
            BigDecimal remarkTopY = totalAmountCode != null ? totalAmountCode.getY() : null;
            // 再没有，以购买方税号信息下边界为准
            if (remarkTopY == null) {
                TextCode taxNoCode = specialMap.get(SpecialCodeEnum.BUYER_TAX_INFO_BOTTOM.getCode());
                remarkTopY = taxNoCode != null ? taxNoCode.getY() : null;
            }
            if (remarkTopY == null) {
                return;
            }
            // Appends to any remark already set, so when several pages reach this method their
            // remark text is joined.
            String remarkPre = invoice.getRemark();
            if (remarkPre == null) {
                remarkPre = "";
            }
            StringBuilder remarkBuilder = new StringBuilder(remarkPre);
            for (List<TextCode> pdfTextCodeList : contentList) {
                TextCode pdfTextCode = pdfTextCodeList.get(0);
                BigDecimal y = pdfTextCode.getY();
                // Rows whose first cell has a y at or above the top bound lie above the remark
                // area.
                if (y.compareTo(remarkTopY) <= 0) {
                    continue;
                }
                // 处在Y坐标范围
                String lineContent = InvoiceReadUtils.getLineText(pdfTextCodeList, remarkLeftX, null, null);
                if (StringUtils.isBlank(lineContent)) {
                    continue;
                }
                // 遇到开票人行，备注结束
                if (lineContent.startsWith("开票人")) {
                    break;
                }
                remarkBuilder.append(lineContent);
            }
            invoice.setRemark(remarkBuilder.toString());
            return;
        } catch (Exception e) {
            log.error("解析备注失败", e);
        }
    }

    /**
     * Reads buyer and seller name and tax number from rows strictly between the invoice-date
     * anchor's y and the tax-rate anchor's y. The buyer column spans from the buyer label's right
     * edge to the seller label's x; the seller column begins at saleLeftX with no right limit. A
     * missing anchor is logged and leaves the party fields unset.
     */
    private void setSpecialDataToInvoice(Map<String, TextCode> specialMap, VatInvoice invoice, List<List<TextCode>> contentList) {
        try {
            TextCode buyerInfoCode = specialMap.get(SpecialCodeEnum.BUYER_INFO.getCode());
            TextCode salerInfoCode = specialMap.get(SpecialCodeEnum.SALER_INFO.getCode());
            TextCode invoiceDateCode = specialMap.get(SpecialCodeEnum.INVOICE_DATE.getCode());
            TextCode taxRateCode = specialMap.get(SpecialCodeEnum.TAX_RATE.getCode());

            BigDecimal buyerLeftX = buyerInfoCode.getX().add(buyerInfoCode.getWidth());
            BigDecimal buyerRightX = salerInfoCode.getX();
            BigDecimal buyerTopY = invoiceDateCode.getY();
            BigDecimal buyerBottomY = taxRateCode.getY();

            BigDecimal saleLeftX = salerInfoCode.getX().add(buyerInfoCode.getWidth());

            for (List<TextCode> pdfTextCodeList : contentList) {
                TextCode pdfTextCode = pdfTextCodeList.get(0);
                BigDecimal y = pdfTextCode.getY();
                // Each qualifying row is read twice, once per column, so one row can fill a buyer
                // field and a seller field.
                if (y.compareTo(buyerTopY) > 0 && y.compareTo(buyerBottomY) < 0) {
                    setInfoData(invoice, pdfTextCodeList, buyerLeftX, buyerRightX, true);
                    setInfoData(invoice, pdfTextCodeList, saleLeftX, null, false);
                }
            }
        } catch (Exception e) {
            log.info("解析购销方信息失败", e);
        }
    }

    /**
     * 设置购买方或销售方的名称和纳税人识别号
     */
    private void setInfoData(VatInvoice invoice, List<TextCode> pdfTextCodeList, BigDecimal leftX, BigDecimal rightX, boolean buyerFlag) {
        // A line lacking a name or tax number keeps what earlier lines set for that field.
        String lineContent = InvoiceReadUtils.getLineText(pdfTextCodeList, leftX, rightX, null);
        if (!StringUtils.isBlank(lineContent)) {
            // \S* stops at the first whitespace, so a name containing spaces keeps only its first
            // part; a line with no "名称:" gives an empty match that defaultIfEmpty ignores.
            String name = ReUtil.get("名称:(?<name>\\S*)", lineContent, 1);
            String taxNo = ReUtil.get("纳税人识别号:(?<taxNo>\\S*)", lineContent, 1);
            if (buyerFlag) {
                invoice.setBuyerName(StringUtils.defaultIfEmpty(name, invoice.getBuyerName()));
                invoice.setBuyerTaxNo(StringUtils.defaultIfEmpty(taxNo, invoice.getBuyerTaxNo()));
            } else {
                invoice.setSalerName(StringUtils.defaultIfEmpty(name, invoice.getSalerName()));
                invoice.setSalerTaxNo(StringUtils.defaultIfEmpty(taxNo, invoice.getSalerTaxNo()));
            }
        }
    }
}
