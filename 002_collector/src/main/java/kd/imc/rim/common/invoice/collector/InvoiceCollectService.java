/*
 * Saves one invoice JSON through the saving service for its interface type and reports the outcome
 * in a result object with a flag, the check state and the saved invoice.
 */
package kd.imc.rim.common.invoice.collector;

import com.alibaba.fastjson.JSONObject;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.rim.common.invoice.save.InvoiceSaveService;

/**
 * 发票采集：校验并保存
 */
public class InvoiceCollectService {

    private static final Log LOGGER = LogFactory.getLog(InvoiceCollectService.class);

    /**
     * 保存发票（接口字段名），查验状态取传入的 checkStatus（check 为向税局查验，本服务不连税局）
     *
     * @return saveFlag 是否保存成功，checkStatus 是否已查验，data 保存后的发票
     */
    public JSONObject checkAndSaveInvoice(JSONObject data, boolean check) {
        JSONObject result = new JSONObject();
        result.put("saveFlag", false);
        // checkStatus is true only for the string "1", and it is set before the save so it is
        // present even when saving fails.
        result.put("checkStatus", "1".equals(data.getString("checkStatus")));
        try {
            // When invoiceType has no saving service, newInstance returns null and this call
            // throws, so the catch below handles it like a save failure.
            result.put("data", InvoiceSaveService.newInstance(data.getString("invoiceType")).save(data));
            result.put("saveFlag", true);
        } catch (RuntimeException e) {
            LOGGER.error("发票保存失败", e);
        }
        return result;
    }
}
