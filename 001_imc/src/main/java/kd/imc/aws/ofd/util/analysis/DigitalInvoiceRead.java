/*
 * Extracts the fields of a digital invoice from text already laid out as rows of positioned
 * TextCode cells, one page per readData call. The first page fills the number, date, amount and
 * drawer, and the buyer and seller details, using label cells from specialMap as coordinate
 * anchors. The last page fills the total and the remark, and every page appends its item rows to a
 * shared list. Callers pass pages with pageIndex from 0 to totalNum-1 against the same invoice and
 * list.
 */
package kd.imc.aws.ofd.util.analysis;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.imc.aws.ofd.util.model.TextCode;
import kd.imc.aws.ofd.util.model.VatInvoice;
import kd.imc.aws.ofd.util.model.VatInvoiceItem;
import kd.imc.rim.file.pdfanalysis.utils.ReUtil;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.DigitalPdfConstants;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.SpecialCodeEnum;
import kd.imc.rim.file.utils.BigDecimalUtil;

import org.apache.commons.lang3.StringUtils;

public class DigitalInvoiceRead {

    /**
     * dataJson must hold allText, the page text, and specialMap, the label cells keyed by
     * SpecialCodeEnum codes; when totalNum is 1, page 0 runs both the first-page and the last-page
     * steps.
     */
    public static void readData(VatInvoice invoice, List<VatInvoiceItem> initItemList, JSONObject dataJson,
        List<List<TextCode>> contentList, int totalNum, int pageIndex) {

        String allText = dataJson.getString("allText");
        Map<String, TextCode> specialMap = (Map<String, TextCode>) dataJson.get("specialMap");

        if (pageIndex == 0) {
            setBasicData(invoice, allText);
            setSpecialDataToInvoice(specialMap, invoice, contentList);
        }

        if (pageIndex == totalNum - 1) {
            
            // The total is only looked for while still empty: first after (小写)¥, then after (小写)
            // alone, and finally as tax plus amount when both are known.
            if(invoice.getTotalAmount() == null){
                InvoiceReadUtils.setPatternMatchValue(invoice, allText,
                        "\\u0028小写\\u0029\u00a5(?<totalAmount>\\S*)\\s", DigitalPdfConstants.AMOUNT_KEYS);
                if(invoice.getTotalAmount() == null){
                    InvoiceReadUtils.setPatternMatchValue(invoice, allText,
                            "\\u0028小写\\u0029(?<totalAmount>\\S*)", DigitalPdfConstants.AMOUNT_KEYS);
                }
                if(invoice.getTotalAmount() == null && invoice.getTotalTaxAmount()!=null && invoice.getInvoiceAmount()!=null){
                    BigDecimal totalAmount = BigDecimalUtil.transDecimal(invoice.getTotalTaxAmount()).add(BigDecimalUtil.transDecimal(invoice.getInvoiceAmount()));
                    invoice.setTotalAmount(totalAmount.toString());
                }
            }

            try{
                setRemark(specialMap, invoice, contentList);
            }catch (Exception e){

            }
        }

        // Items are appended, not replaced, so the list gathers rows from every page.
        setInitItemList(contentList, initItemList);
    }

    public static void setBasicData(VatInvoice invoice, String allText) {

        // 发票号码、开票日期
        InvoiceReadUtils.setPatternMatchValue(invoice, allText,
                "(?:开票号码|发票号码):(?<invoiceNo>\\d{20})|开票日期:(?<invoiceDate>\\d{4}年\\d{1,2}月\\d{1,2}日)",
                DigitalPdfConstants.INVOICE_CODE_KEYS);
        // 开票金额
        InvoiceReadUtils.setInvoiceAmount(invoice,allText);
        // 开票人
        InvoiceReadUtils.setPatternMatchValue(invoice, allText, "开票人:(?<drawer>\\S*)",
                DigitalPdfConstants.DRAWER_KEYS);
        // The date is normalized after the regex has stored it in its 年月日 form.
        invoice.setInvoiceDate(InvoiceReadUtils.formatDate(invoice.getInvoiceDate()));
    }

    /**
     * 设置备注信息
     */
    private static void setRemark(Map<String, TextCode> specialMap, VatInvoice invoice, List<List<TextCode>> contentList) {
        TextCode buyerInfoCode = specialMap.get(SpecialCodeEnum.BUYER_INFO.getCode());
        TextCode totalAmountCode = specialMap.get(SpecialCodeEnum.TOTAL_AMOUNT.getCode());

        // The remark region starts at the right edge of the buyer-info label and covers rows whose
        // first cell's y is greater than the total-amount label's y. Lines are joined with no
        // separator until one starts with 开票人.
        BigDecimal remarkLeftX = buyerInfoCode.getX().add(buyerInfoCode.getWidth());
        BigDecimal remarkTopY = totalAmountCode.getY();

        StringBuilder remarkBuilder = new StringBuilder();
        for (List<TextCode> pdfTextCodeList : contentList) {
            TextCode pdfTextCode = pdfTextCodeList.get(0);

            BigDecimal y = pdfTextCode.getY();
            if(y.compareTo(remarkTopY) <= 0){
                continue;
            }

            String lineContent = InvoiceReadUtils.getLineText(pdfTextCodeList, remarkLeftX, null, null);
            if (StringUtils.isBlank(lineContent)) {
                continue;
            }
            if (lineContent.startsWith("开票人")) {
                break;
            }
            remarkBuilder.append(lineContent);
        }
        invoice.setRemark(remarkBuilder.toString());
    }

    /**
     * 处理特殊层级数据到发票
     */
    private static void setSpecialDataToInvoice(Map<String, TextCode> specialMap, VatInvoice invoice,
                                                List<List<TextCode>> contentList) {
        TextCode buyerInfoCode = specialMap.get(SpecialCodeEnum.BUYER_INFO.getCode());
        TextCode salerInfoCode = specialMap.get(SpecialCodeEnum.SALER_INFO.getCode());

        // 开票日期
        TextCode invoiceDateCode = specialMap.get(SpecialCodeEnum.INVOICE_DATE.getCode());
        // 税率
        TextCode taxRateCode = specialMap.get(SpecialCodeEnum.TAX_RATE.getCode());

        // The buyer column runs from the buyer label's right edge to the seller label's x. Rows
        // count only if their y lies strictly between the invoice-date and tax-rate label y
        // values. All four labels must be present in specialMap.
        BigDecimal buyerLeftX = buyerInfoCode.getX().add(buyerInfoCode.getWidth());
        BigDecimal buyerRightX = salerInfoCode.getX();
        BigDecimal buyerTopY = invoiceDateCode.getY();
        BigDecimal buyerBottomY = taxRateCode.getY();

        // The seller column starts at the seller label's x plus the buyer label's width and has no
        // right bound.
        BigDecimal saleLeftX = salerInfoCode.getX().add(buyerInfoCode.getWidth());

        for (List<TextCode> pdfTextCodeList : contentList) {
            TextCode pdfTextCode = pdfTextCodeList.get(0);

            BigDecimal y = pdfTextCode.getY();
            if (y.compareTo(buyerTopY) > 0 && y.compareTo(buyerBottomY) < 0) {
                // A row in the band can set both buyer and seller; a later row overwrites only the
                // values it holds.
                setInfoData(invoice, pdfTextCodeList, buyerLeftX, buyerRightX, true);
                setInfoData(invoice, pdfTextCodeList, saleLeftX, null, false);
            }
        }
    }

    /**
     * 解析购买方或销售方的名称和纳税人识别号
     */
    static void setInfoData(VatInvoice invoice, List<TextCode> pdfTextCodeList, BigDecimal leftX,
                                    BigDecimal rightX, boolean isBuyer) {
        // Only text inside the column is read, so the other party's cells on the same row are
        // ignored.
        String lineContent = InvoiceReadUtils.getLineText(pdfTextCodeList, leftX, rightX, null);
        if (!StringUtils.isBlank(lineContent)) {
            // Name and tax number are the non-whitespace runs after their labels; an empty or
            // missing match keeps the value already on the invoice.
            String name = ReUtil.get("名称:(?<name>\\S*)", lineContent, 1);
            String taxNo = ReUtil.get("纳税人识别号:(?<taxNo>\\S*)", lineContent, 1);
            if (isBuyer) {
                invoice.setBuyerName(StringUtils.defaultIfEmpty(name, invoice.getBuyerName()));
                invoice.setBuyerTaxNo(StringUtils.defaultIfEmpty(taxNo, invoice.getBuyerTaxNo()));
            } else {
                invoice.setSalerName(StringUtils.defaultIfEmpty(name, invoice.getSalerName()));
                invoice.setSalerTaxNo(StringUtils.defaultIfEmpty(taxNo, invoice.getSalerTaxNo()));
            }
        }
    }

    /**
     * 获取发票行数据
     */
    public static void setInitItemList(List<List<TextCode>> contentList, List<VatInvoiceItem> initItemList) {
        // Rows are skipped until one whose first cell contains 项目名称. That row becomes the column
        // header, and each later row becomes an item until isDetailEnd. If no header appears,
        // nothing is added; a further header row replaces headList.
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
            if (isDetailEnd(xList, everyFirstContent)) {
                break;
            }
            initItemList.add(InvoiceReadUtils.getItemByXList(xList, headList, false));
        }
    }

    /**
     * 判断明细是否已结束
     * 以小计或者合计作为判断条件
     */
    public static boolean isDetailEnd(List<TextCode> xlist, String content){
        // This is a whole-cell match after space removal: for example, 合计 ends the list but 合计金额
        // does not.
        if (content.equals("小计") || content.equals("合计")) {
            return true;
        }

        // Handles a label split across two cells: a first cell 合 followed by 计 counts as 合计. Such
        // a row needs a second cell.
        if("小".equals(content) || "合".equals(content)){
            TextCode nextTextCode = xlist.get(1);
            String nextContent = InvoiceReadUtils.replaceSpaceToEmpty(nextTextCode.getContent());
            return "计".equals(nextContent);
        }


        return false;
    }

}
