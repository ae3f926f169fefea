/*
 * Reassigns the collecting user of invoices for each element of a request array. Each element must
 * carry currentCollectUser, relayCollectUser and serialNo; the relay user must exist in bos_user,
 * the invoice must exist, and its expense_status must be blank or "1". A matching collect_user
 * entry is switched to the relay user. If the invoice has no entries, one is added with both
 * collect_user and rim_user set to the relay user. Each element lands in either the success or the
 * fail array, with a msg on failures, and one element's failure does not stop the others.
 */
package kd.imc.rim.formplugin.message.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.rim.common.constant.ErrorType;
import kd.imc.rim.common.message.exception.MsgException;
import kd.imc.rim.common.utils.BigDecimalUtil;
import kd.imc.rim.common.utils.CommonUtils;
import kd.imc.rim.common.utils.StringUtils;

public class RelayInvoiceOpenService extends AbstractMessageServie {

    @Override
    public ApiResult doBusiness(Object reqObject) {
        JSONArray reqParam;
        try {
            // A parse failure returns FAIL and a null array returns PARAM_NULL; no element is
            // processed in either case.
            reqParam = JSONArray.parseArray(SerializationUtils.toJsonString(reqObject));
        } catch (Exception e) {
            return ApiResult.fail(ErrorType.FAIL.getName(), ErrorType.FAIL.getCode());
        }
        if (reqParam == null) {
            return ApiResult.fail(ErrorType.PARAM_NULL.getName(), ErrorType.PARAM_NULL.getCode());
        }

        // 成功的数据
        JSONArray success = new JSONArray();
        // 失败的数据
        JSONArray fail = new JSONArray();

        for (int i = 0; i < reqParam.size(); i++) {
            JSONObject param = reqParam.getJSONObject(i);
            Object current_collect_user = param.get("currentCollectUser");
            Object relay_collect_user = param.get("relayCollectUser");
            String serialNo = param.getString("serialNo");
            if (current_collect_user == null || relay_collect_user == null || StringUtils.isEmpty(serialNo)) {
                param.put("msg", "参数不正确：currentCollectUser, relayCollectUser, serialNo");
                fail.add(param);
                continue;
            }
            // Both ids are converted to Long so they can be compared with the entry's collect_user
            // pk value.
            Long currentCollectUser = BigDecimalUtil.transDecimal(current_collect_user).longValue();
            Long relayCollectUser = BigDecimalUtil.transDecimal(relay_collect_user).longValue();
            DynamicObject userObject = QueryServiceHelper.queryOne("bos_user", "id",
                    new QFilter[]{new QFilter("id", "=", relayCollectUser)});
            if (userObject == null) {
                param.put("msg", "relayCollectUser不存在");
                fail.add(param);
                continue;
            }
            DynamicObject invoice = CommonUtils.loadSingle("rim_invoice",
                    new QFilter[]{new QFilter("serial_no", "=", serialNo)});
            if (invoice == null) {
                param.put("msg", "查无此票");
                fail.add(param);
                continue;
            }
            // Only unused invoices can be reassigned: a blank expense_status or "1".
            String expenseStatus = invoice.getString("expense_status");
            if (!"1".equals(expenseStatus) && !StringUtils.isEmpty(expenseStatus)) {
                param.put("msg", "该票非未用，不能指派");
                fail.add(param);
                continue;
            }

            DynamicObjectCollection users = invoice.getDynamicObjectCollection("collect_user_entry");
            boolean relayed = false;
            // Only the first entry whose collect_user pk equals currentCollectUser is changed, and
            // only that entry row is updated.
            if (users.size() != 0) {
                for (DynamicObject user : users) {
                    DynamicObject collect_user = user.getDynamicObject("collect_user");
                    if (currentCollectUser.equals(collect_user.getPkValue())) {
                        user.set("collect_user", relayCollectUser);
                        SaveServiceHelper.update(new DynamicObject[]{user});
                        success.add(param);
                        relayed = true;
                        break;
                    }
                }
            } else {
                // With no entries, currentCollectUser is not checked: the relay user is added and
                // the whole invoice is saved.
                relayed = true;
                DynamicObject object = users.addNew();
                object.set("collect_user", relayCollectUser);
                object.set("rim_user", relayCollectUser);
                SaveServiceHelper.save(new DynamicObject[]{invoice});
                success.add(param);
            }
            // Entries exist, but none belongs to currentCollectUser.
            if (!relayed) {
                param.put("msg", "该票不属于" + currentCollectUser);
                fail.add(param);
            }


        }
        // The response carries both arrays even when every element failed.
        ApiResult result = null;
        try {
            JSONObject finalResult = new JSONObject();
            finalResult.put("success", success);
            finalResult.put("fail", fail);
            result = successResult();
            result.setData(finalResult);
        } catch (MsgException e) {
            result = ApiResult.fail(e.getMessage(), e.getErrorCode());
            result.setData(new JSONArray());
        } catch (Exception e) {
            result = ApiResult.fail(e.getMessage(), "9999");
            result.setData(new JSONArray());
        }
        return result;
    }


}
