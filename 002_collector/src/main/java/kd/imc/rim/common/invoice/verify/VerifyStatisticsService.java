/*
 * Records one rim_verify_statistics row for each verified invoice, taking serialNo and errorLevel
 * from each invoice JSON and the bill type and id from the arguments.
 */
package kd.imc.rim.common.invoice.verify;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 合规性校验统计
 */
public class VerifyStatisticsService {

    /**
     * 每张校验过的发票记一条统计（rim_verify_statistics）；本服务直接保存，不另起任务
     */
    public static void asyncSaveVerifyStatistics(JSONArray invoices, String billType, String billId) {
        for (int i = 0; i < invoices.size(); i++) {
            JSONObject invoice = invoices.getJSONObject(i);
            DynamicObject statistics = new DynamicObject("rim_verify_statistics");
            statistics.set("serial_no", invoice.getString("serialNo"));
            statistics.set("error_level", invoice.getString("errorLevel"));
            statistics.set("bill_type", billType);
            statistics.set("bill_id", billId);
            // Each row is saved by its own call inside the loop, so an empty array saves nothing,
            // and errorLevel is stored as the string the JSON holds.
            SaveServiceHelper.save(new DynamicObject[]{statistics});
        }
    }
}
