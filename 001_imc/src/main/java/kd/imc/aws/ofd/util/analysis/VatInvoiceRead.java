/*
 * Reads one page of an OFD VAT invoice, already grouped into rows of positioned text, into a
 * shared VatInvoice and item list. The caller invokes it once per page with the same objects.
 * dataJson must provide the page text under allText and a map of layout keywords to their text
 * blocks under specialMap. Those keyword blocks set the vertical bands (rows below one keyword
 * down to another) and the horizontal limits used to locate buyer, seller and remark text.
 */
package kd.imc.aws.ofd.util.analysis;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.imc.aws.ofd.util.model.TextCode;
import kd.imc.aws.ofd.util.model.VatInvoice;
import kd.imc.aws.ofd.util.model.VatInvoiceItem;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.DigitalPdfConstants;
import kd.imc.rim.file.pdfanalysis.utils.analysis.digital.SpecialCodeEnum;

/**
 * 增值税电子普通发票、增值税电子专用发票（ofd）读取
 */
public class VatInvoiceRead {

    /**
     * 票头、购买方在首页读取，价税合计、销售方和备注在末页读取，明细每页读取
     */
    public static void readData(VatInvoice invoice, List<VatInvoiceItem> initItemList, JSONObject dataJson,
            List<List<TextCode>> contentList, int totalNum, int pageIndex) {
        String allText = dataJson.getString("allText");
        @SuppressWarnings("unchecked")
        Map<String, TextCode> specialMap = (Map<String, TextCode>) dataJson.get("specialMap");
        // The code-area label block is the right limit of the buyer and seller columns and the
        // left limit of the remark text.
        TextCode codeArea = specialMap.get(SpecialCodeEnum.CODE_AREA.getCode());

        // On a one-page invoice totalNum is 1, so both this block and the last-page block run for
        // page 0.
        if (pageIndex == 0) {
            InvoiceReadUtils.setPatternMatchValue(invoice, allText,
                    "发票代码:(?<invoiceCode>\\d{10,12})|发票号码:(?<invoiceNo>\\d{8})|开票日期:(?<invoiceDate>\\d{4}年\\d{1,2}月\\d{1,2}日)",
                    DigitalPdfConstants.INVOICE_CODE_KEYS);
            InvoiceReadUtils.setPatternMatchValue(invoice, allText, "校验码:(?<checkCode>\\d+)",
                    java.util.Arrays.asList("checkCode"));
            // If no date was captured, invoiceDate stays null, and formatDate returns it
            // unchanged.
            invoice.setInvoiceDate(InvoiceReadUtils.formatDate(invoice.getInvoiceDate()));
            // 购买方：购买方标签与密码区之间，开票日期行之下至开户行及账号行
            setInfoData(invoice, contentList, specialMap.get(SpecialCodeEnum.BUYER_INFO.getCode()), codeArea,
                    specialMap.get(SpecialCodeEnum.INVOICE_DATE.getCode()),
                    specialMap.get(SpecialCodeEnum.BUYER_ACCOUNT.getCode()), true);
        }

        if (pageIndex == totalNum - 1) {
            InvoiceReadUtils.setInvoiceAmount(invoice, allText);
            InvoiceReadUtils.setPatternMatchValue(invoice, allText,
                    "\\u0028小写\\u0029\u00a5(?<totalAmount>[-\\d.]+)", DigitalPdfConstants.AMOUNT_KEYS);
            // The lazy capture ends at the first 销售方 or whitespace after 开票人:, so only the
            // drawer's name is kept.
            InvoiceReadUtils.setPatternMatchValue(invoice, allText, "开票人:(?<drawer>.*?)(?:销售方|\\s)",
                    DigitalPdfConstants.DRAWER_KEYS);
            TextCode totalAmountCode = specialMap.get(SpecialCodeEnum.TOTAL_AMOUNT.getCode());
            TextCode salerAccountCode = specialMap.get(SpecialCodeEnum.SALER_ACCOUNT.getCode());
            // 销售方：销售方标签与备注之间，价税合计行之下至开户行及账号行
            setInfoData(invoice, contentList, specialMap.get(SpecialCodeEnum.SALER_INFO.getCode()), codeArea,
                    totalAmountCode, salerAccountCode, false);
            // 备注：密码区（备注）标签右侧的同一区域
            StringBuilder remark = new StringBuilder();
            for (List<TextCode> row : contentList) {
                // Remark rows use the same band as the seller block: rows below the 价税合计 label
                // down to the seller account row.
                if (inBand(row, totalAmountCode, salerAccountCode)) {
                    // Text is taken from the right edge of the code-area label with no right
                    // limit. Rows are joined with no separator.
                    remark.append(InvoiceReadUtils.getLineText(row, codeArea.getX().add(codeArea.getWidth()), null, null));
                }
            }
            invoice.setRemark(remark.toString());
        }

        // Item rows are collected on every page and appended to the caller's list. Merging wrapped
        // names happens later, outside this method.
        setInitItemList(contentList, initItemList);
    }

    private static void setInfoData(VatInvoice invoice, List<List<TextCode>> contentList, TextCode infoCode,
            TextCode codeArea, TextCode topCode, TextCode bottomCode, boolean isBuyer) {
        for (List<TextCode> row : contentList) {
            if (inBand(row, topCode, bottomCode)) {
                // Passes the column limits: from the right edge of the buyer or seller label to
                // the left edge of the code-area label.
                DigitalInvoiceRead.setInfoData(invoice, row, infoCode.getX().add(infoCode.getWidth()),
                        codeArea.getX(), isBuyer);
            }
        }
    }

    /**
     * 行在 topCode 之下（不含）、bottomCode 之上（含）
     */
    private static boolean inBand(List<TextCode> row, TextCode topCode, TextCode bottomCode) {
        // The row's first block stands for the whole row, so rows must be non-empty. A larger y
        // means lower on the page, and the band excludes topCode's row but includes bottomCode's
        // row.
        BigDecimal y = row.get(0).getY();
        return y.compareTo(topCode.getY()) > 0 && y.compareTo(bottomCode.getY()) <= 0;
    }

    /**
     * 明细：货物或应税劳务名称表头之后，至合计行
     */
    private static void setInitItemList(List<List<TextCode>> contentList, List<VatInvoiceItem> initItemList) {
        // Stays null until the header row is seen, so rows above the item table are ignored.
        List<TextCode> headList = null;
        for (List<TextCode> row : contentList) {
            String firstContent = InvoiceReadUtils.replaceSpaceToEmpty(row.get(0).getContent());
            // The header row is recognised by its first block after spaces are removed.
            if (firstContent.startsWith("货物或应税劳务")) {
                headList = InvoiceReadUtils.getItemHeadList(row);
            } else if (headList != null) {
                // Stops at the row DigitalInvoiceRead.isDetailEnd reports, so totals rows are not
                // read as items.
                if (DigitalInvoiceRead.isDetailEnd(row, firstContent)) {
                    break;
                }
                // false selects centre-based column matching rather than left-edge matching.
                initItemList.add(InvoiceReadUtils.getItemByXList(row, headList, false));
            }
        }
    }
}
