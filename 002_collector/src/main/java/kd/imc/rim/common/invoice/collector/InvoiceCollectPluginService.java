/*
 * Decides from expenseStatus whether an invoice JSON may be edited: null, empty or
 * whitespace-only, or "1" allow editing, and any other value blocks it.
 */
package kd.imc.rim.common.invoice.collector;

import com.alibaba.fastjson.JSONObject;

import kd.imc.rim.common.utils.StringUtils;

/**
 * 采集相关的判断
 */
public class InvoiceCollectPluginService {

    /**
     * 未被报销占用（报销状态为空或1未用）的发票才能修改
     */
    public static boolean canEdit(JSONObject invoice) {
        String expenseStatus = invoice.getString("expenseStatus");
        return StringUtils.isEmpty(expenseStatus) || "1".equals(expenseStatus);
    }
}
