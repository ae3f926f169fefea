/*
 * Copies the buyer or the seller name and tax number from one JSON into another under the same
 * keys, to serve as verification parameters; a missing source key writes null into the target.
 */
package kd.imc.rim.common.invoice.verify;

import com.alibaba.fastjson.JSONObject;

/**
 * 合规性校验参数
 */
public class VerifyService {

    /**
     * 校验用的购买方：名称、纳税人识别号
     */
    public static void convertBuyerInfo(JSONObject from, JSONObject to) {
        to.put("buyerName", from.getString("buyerName"));
        to.put("buyerTaxNo", from.getString("buyerTaxNo"));
    }

    /**
     * 校验用的销售方：名称、纳税人识别号
     */
    public static void convertSalerInfo(JSONObject from, JSONObject to) {
        to.put("salerName", from.getString("salerName"));
        to.put("salerTaxNo", from.getString("salerTaxNo"));
    }
}
