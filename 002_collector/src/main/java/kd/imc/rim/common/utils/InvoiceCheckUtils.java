/*
 * Validates an interface invoice JSON before collection, returning an ApiResult failure for the
 * first problem found and null when the data passes. checkMust tests required fields for blank
 * values, and checkFieldFormat tests the date and the amounts. checkFieldFormat needs a non-null
 * invoiceDate, so it is meant to run after checkMust.
 */
package kd.imc.rim.common.utils;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import kd.bos.entity.api.ApiResult;
import kd.imc.rim.common.message.constant.ErrorType;

/**
 * 接口发票数据的校验，不通过时返回失败结果，通过时为null
 */
public class InvoiceCheckUtils {

    private static final String[] MUST_FIELDS = {"invoiceType", "invoiceNo", "invoiceDate"};

    private static final String[] AMOUNT_FIELDS = {"invoiceAmount", "totalTaxAmount", "totalAmount"};

    /**
     * 必填字段：发票类型、号码、开票日期，checkAmount时还有价税合计
     */
    public static ApiResult checkMust(JSONObject data, boolean checkAmount) {
        for (String field : MUST_FIELDS) {
            if (StringUtils.isEmpty(data.getString(field))) {
                // The message joins the error text and the field name, for example the EMPTY_PARAM
                // text followed by ":invoiceNo"; fields are tested in array order, so a missing
                // invoiceType is reported first.
                return ApiResult.fail(ErrorType.EMPTY_PARAM.getName() + ":" + field, ErrorType.EMPTY_PARAM.getCode());
            }
        }
        // totalAmount is required only when checkAmount is true, and a whitespace-only value
        // counts as missing.
        if (checkAmount && StringUtils.isEmpty(data.getString("totalAmount"))) {
            return ApiResult.fail(ErrorType.EMPTY_PARAM.getName() + ":totalAmount", ErrorType.EMPTY_PARAM.getCode());
        }
        return null;
    }

    /**
     * 格式：开票日期为yyyy-MM-dd，金额为数字
     */
    public static ApiResult checkFieldFormat(JSONObject data) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            String invoiceDate = data.getString("invoiceDate");
            // The pattern demands four-digit years and two-digit months and days, which parsing
            // alone would not; non-lenient parsing then rejects impossible values such as month
            // 13.
            if (!invoiceDate.matches("\\d{4}-\\d{2}-\\d{2}")) {
                throw new ParseException(invoiceDate, 0);
            }
            format.parse(invoiceDate);
        } catch (ParseException e) {
            return ApiResult.fail("invoiceDate格式有误，应为yyyy-MM-dd", "9999");
        }
        for (String field : AMOUNT_FIELDS) {
            try {
                // An absent or blank amount passes because transDecimal turns it into zero; only
                // non-numeric text such as "12a" fails.
                BigDecimalUtil.transDecimal(data.get(field));
            } catch (NumberFormatException e) {
                return ApiResult.fail(field + "格式有误，应为数字", "9999");
            }
        }
        return null;
    }
}
