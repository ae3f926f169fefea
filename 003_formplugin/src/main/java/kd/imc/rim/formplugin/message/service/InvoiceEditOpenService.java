/*
 * Handles an invoice edit request from the message API: it validates the incoming JSON, finds the
 * stored invoice by serial number, and saves the edited invoice through the collect service. If
 * the caller's serial number finds nothing, it retries with the serial number the save service
 * matches from the invoice fields. Edits are refused when a checked invoice that needs checking
 * would change type, or when the edit rules reject it unless forceEdit is "1". After a successful
 * save, superseded or duplicate rim_invoice rows get delete "3". The first resulting invoice is
 * then verified according to verifyFlag and returned with errorCode and description filled in.
 */
package kd.imc.rim.formplugin.message.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.rim.common.constant.CollectTypeEnum;
import kd.imc.rim.common.constant.InputInvoiceTypeEnum;
import kd.imc.rim.common.invoice.collector.InvoiceCollectPluginService;
import kd.imc.rim.common.invoice.collector.InvoiceCollectService;
import kd.imc.rim.common.invoice.query.InvoiceQueryService;
import kd.imc.rim.common.invoice.query.convert.InvoiceConvertService;
import kd.imc.rim.common.invoice.save.InvoiceSaveService;
import kd.imc.rim.common.invoice.verify.VerifyService;
import kd.imc.rim.common.invoice.verify.VerifyStatisticsService;
import kd.imc.rim.common.invoice.verify.VerifyUtil;
import kd.imc.rim.common.message.constant.ErrorType;
import kd.imc.rim.common.utils.DynamicObjectUtil;
import kd.imc.rim.common.utils.InvoiceCheckUtils;
import kd.imc.rim.common.utils.TenantUtils;

public class InvoiceEditOpenService extends AbstractMessageServie {

    private static Log logger = LogFactory.getLog(InvoiceEditOpenService.class);

    /**
     * 采集服务类
     */
    private InvoiceCollectService invoiceCollectService = new InvoiceCollectService();

    @Override
    public ApiResult doBusiness(Object reqObject) {
        // The start time is used only for the duration logged after the save.
        long start = System.currentTimeMillis();
        // 1. 参数获取和检验
        JSONObject data = JSONObject.parseObject(SerializationUtils.toJsonString(reqObject));
        logger.info("【发票云API】发票编辑，传过来的发票数据：" + data);
        if (data == null) {
            return ApiResult.fail(ErrorType.EMPTY_PARAM.getName(), ErrorType.EMPTY_PARAM.getCode());
        }
        // checkMust and checkFieldFormat each return a non-null ApiResult on failure, which is
        // passed back as-is; missing fields are therefore reported before format errors.
        ApiResult checkResult = InvoiceCheckUtils.checkMust(data, true);
        if (checkResult != null) {
            return checkResult;
        }
        checkResult = InvoiceCheckUtils.checkFieldFormat(data);
        if (checkResult != null) {
            return checkResult;
        }
        // The save service is chosen by the external invoiceType; a null means the type is not
        // supported, and the request fails with code 9999.
        InvoiceSaveService invoiceSaveService = InvoiceSaveService.newInstance(data.getString("invoiceType"));
        if (invoiceSaveService == null) {
            return ApiResult.fail(ResManager.loadKDString("当前发票类型有误", "InvoiceEditOpenService_0", "imc-rim-formplugin"), "9999");
        }
        JSONObject needEditInvoice = getInvoiceInfoOfDB(data);

        // The caller's serial number is kept before data's serialNo can be overwritten below, so
        // deleteOldInvoice compares against what the caller sent.
        String oldSerialNo = data.getString("serialNo");
        // If the caller's serial number is blank or finds nothing, the save service matches an
        // existing record from the invoice fields. Its serial_no then replaces data's serialNo and
        // the lookup runs again.
        if (needEditInvoice == null) {
            DynamicObject invoiceDynamicObject = invoiceSaveService.getInvoiceDynamicObject(data);
            if (invoiceDynamicObject != null) {
                data.put("serialNo", invoiceDynamicObject.getString("serial_no"));
                needEditInvoice = getInvoiceInfoOfDB(data);
            }
        }
        // 已保存的发票需查验且已查验，但传入的发票类型有变更，此时不允许修改
        if (needEditInvoice != null && !StringUtils.equals(needEditInvoice.getString("invoiceType"), data.getString("invoiceType"))) {
            // The stored external type is converted to the internal code to decide whether that
            // type needs checking; together with a stored checkStatus of "1", this blocks any type
            // change.
            Long type = InputInvoiceTypeEnum.getInvoiceTypeByAwsType(needEditInvoice.getString("invoiceType"));
            if(InputInvoiceTypeEnum.needCheck(type) && "1".equals(needEditInvoice.getString("checkStatus"))){
                return ApiResult.fail(ResManager.loadKDString("当前发票无法修改", "InvoiceEditOpenService_1", "imc-rim-formplugin"), "9999");
            }
        }

        // canEdit below therefore judges the stored invoice with the incoming checkStatus and
        // invoiceType rather than the stored ones.
        if(needEditInvoice != null) {
            needEditInvoice.put("checkStatus", data.getString("checkStatus"));
            needEditInvoice.put("invoiceType", data.getString("invoiceType"));
        }
        // 非强制编辑时需检查发票是否允许修改，强制编辑则不检查
        if(!"1".equals(data.getString("forceEdit"))) {
            // An invoice with no stored record always passes this check.
            if (needEditInvoice != null && !InvoiceCollectPluginService.canEdit(needEditInvoice)) {
                return ApiResult.fail(ResManager.loadKDString("当前发票无法修改", "InvoiceEditOpenService_1", "imc-rim-formplugin"), "9999");
            }
        }
        // New invoices default to the MSG_SERVICE collect type and the "第三方" resource; non-blank
        // stored values replace them, so an edit keeps the invoice's original source.
        String collectType = CollectTypeEnum.MSG_SERVICE.getCode();
        String resource = "第三方";
        if (needEditInvoice != null) {
            if (StringUtils.isNotBlank(needEditInvoice.getString("collect_type"))) {
                collectType = needEditInvoice.getString("collect_type");
            }
            if (StringUtils.isNotBlank(needEditInvoice.getString("resource"))) {
                resource = needEditInvoice.getString("resource");
            }
        }
        data.put("collect_type", collectType);
        data.put("resource", resource);

        // The organisation is resolved from orgId, orgNumber or taxNo and stored as org_id, which
        // getInvoice reads when verifyFlag is "1".
        Long orgId = RimApiHelper.getOrgId(data.get("orgId"), data.getString("orgNumber"),
                data.getString("taxNo"));
        data.put("org_id", orgId);

        // 2. 保存并获取保存后的发票信息
        JSONObject saveResult = invoiceCollectService.checkAndSaveInvoice(data, false);

        long end = System.currentTimeMillis();
        logger.info("【发票云API】发票编辑，修改数据所耗费的时间：{}ms，修改完成后获得的数据：{}", (end - start), saveResult);
        // Deletion of old rows and verification run only after a successful save.
        if (!saveResult.getBoolean("saveFlag")) {
            return ApiResult.fail(ResManager.loadKDString("修改失败", "InvoiceEditOpenService_2", "imc-rim-formplugin"), "9999");
        }

        logger.info("【发票云API】发票编辑，修改delete开始");
        // The original serial number is passed, not the one possibly replaced from the matched
        // record.
        deleteOldInvoice(saveResult, oldSerialNo);
        logger.info("【发票云API】发票编辑，修改delete结束");

        //3. 查询，并返回结果
        ApiResult result = successResult();
        // The returned invoice starts as saveResult's data and may be replaced by the first
        // verified row.
        JSONObject invoiceResult = getInvoice(saveResult, data);
        result.setData(invoiceResult);
        logger.info("【发票云API】发票编辑，返回给调用方的数据：" + invoiceResult);
        return result;
    }

    /**
     * 校验并获取修改后的发票信息
     */
    private JSONObject getInvoice(JSONObject saveResult, JSONObject param) {
        // invoiceResult is replaced by verification output only when that output is non-empty.
        JSONObject invoiceResult = saveResult.getJSONObject("data");

        //判断是否进行合规性校验
        if (!"1".equals(param.getString("verifyFlag"))) {
            // 需要查验信息
            if (saveResult.getBoolean("checkStatus")) {
                // Without verifyFlag "1", a light compliance pass runs only when the save reports
                // checkStatus true.
                JSONArray verifyInvoice = verify(invoiceResult);
                if(verifyInvoice != null && verifyInvoice.isEmpty()==false){
                    invoiceResult = verifyInvoice.getJSONObject(0);
                }
            }
        } else {
            // With verifyFlag "1", a full verification runs, using buyer and seller info from the
            // request plus org_id, billType and billId.
            Long orgId = param.getLong("org_id");
            JSONObject verifyParam = new JSONObject();
            VerifyService.convertBuyerInfo(param, verifyParam);
            VerifyService.convertSalerInfo(param, verifyParam);
            verifyParam.put("orgId", orgId);
            verifyParam.put("billType", param.getString("billType"));
            verifyParam.put("billId", param.getString("billId"));
            List<Long> mainIdList = Lists.newArrayListWithExpectedSize(1);
            List<Long> uncheckIdList = Lists.newArrayListWithExpectedSize(1);
            Long mainId = invoiceResult.getLong("mainId");
            Long uncheckId = invoiceResult.getLong("unCheckId");
            // Exactly one id is passed: unCheckId is preferred, otherwise mainId. If both are
            // null, both lists stay empty.
            if(uncheckId != null) {
                uncheckIdList.add(uncheckId);
            }else if (mainId != null) {
                mainIdList.add(mainId);
            }
            JSONArray verify = VerifyUtil.verifyByMainIds(verifyParam, mainIdList, uncheckIdList,true);
            // Each verified row's errorLevel is written back by serial number, with the external
            // type converted to the internal code.
            for (int i = 0; i < verify.size(); i++) {
                JSONObject invoiceInfo = verify.getJSONObject(i);
                String errorLevel = invoiceInfo.getString("errorLevel");
                String invoiceType = invoiceInfo.getString("invoiceType");
                String serialNo = invoiceInfo.getString("serialNo");
                VerifyUtil.updateDataStatus(errorLevel, serialNo, InputInvoiceTypeEnum.getInvoiceTypeByAwsType(invoiceType), Boolean.TRUE);
            }
            // Statistics are saved asynchronously, and the first verified row becomes the result.
            if (!CollectionUtils.isEmpty(verify)) {
                //查验统计
                VerifyStatisticsService.asyncSaveVerifyStatistics(verify, null, null);
                invoiceResult = verify.getJSONObject(0);
            }
        }

        // The one-element array lets addErrorCode set errorCode and description on invoiceResult
        // in place; the null fileMap means no file URLs are added.
        JSONArray resultAddError = new JSONArray();
        resultAddError.add(invoiceResult);
        addErrorCode(resultAddError, null);
        // The internal numeric type is turned back into the external type. If the conversion
        // yields an empty value, the numeric code is left in place.
        String invoiceType = InputInvoiceTypeEnum.getAwsType(invoiceResult.getLong("invoiceType"));
        if(StringUtils.isNotEmpty(invoiceType)){
            invoiceResult.put("invoiceType",invoiceType);
        }
        return invoiceResult;
    }

    /**
     * 根据流水号查询已存在的发票信息
     * @param data rim_invoice参数
     * @return rim_invoice JSON
     */
    private JSONObject getInvoiceInfoOfDB(JSONObject data){
        // A blank serial number means there is no stored invoice to edit.
        String serialNo = data.getString("serialNo");
        if (StringUtils.isBlank(serialNo)) {
            return null;
        }
        // The returned map is keyed by "main", "file" and "detail"; an empty map means no record
        // exists.
        Map<String, DynamicObject> mainDetailMap = VerifyUtil.queryInvoiceDynamicObjectBySerialNo(serialNo);
        if(mainDetailMap.isEmpty()){
            return null;
        }
        DynamicObject mainObj = mainDetailMap.get("main");
        Long invoiceType = mainObj.getLong("invoice_type");

        InvoiceConvertService convertService = InvoiceConvertService.newInstance(invoiceType, null);
        Map<String, Object> mainMap = DynamicObjectUtil.dynamicObjectToMap(mainObj);
        Map<String, Object> fileMap = DynamicObjectUtil.dynamicObjectToMap(mainDetailMap.get("file"));
        Map<String,Object> bodyMap = DynamicObjectUtil.dynamicObjectToMap(mainDetailMap.get("detail"));
        // File and detail fields are merged into the main map. The converter chosen by the stored
        // invoice_type then turns the merged map into API-style JSON.
        InvoiceConvertService.putAll(mainMap,fileMap);
        InvoiceConvertService.putAll(mainMap,bodyMap);
        JSONObject oldInvoiceInfo = convertService.convert(mainMap);
        // collect_type is added separately, because the conversion result is read for it later in
        // doBusiness.
        setInvoiceFiled(oldInvoiceInfo);
        return oldInvoiceInfo;
    }

    /**
     * Copies the first matching row's collect_type into the JSON; it does nothing if the serial
     * number is blank or no row is found.
     */
    private void setInvoiceFiled(JSONObject invoiceJson){
        String serialNo = invoiceJson.getString("serialNo");
        if(StringUtils.isBlank(serialNo))return;

        QFilter qFilter = new QFilter("serial_no", "=", serialNo);
        InvoiceQueryService invoiceQueryService = new InvoiceQueryService();
        DynamicObjectCollection collection = invoiceQueryService.findByFilter("collect_type", qFilter);
        if(!CollectionUtils.isEmpty(collection)){
            invoiceJson.put("collect_type",collection.get(0).getString("collect_type"));
        }
    }



    /**
     * 删除修改前的流水号
     * 1. 修改前后的发票流水号不一致
     * 2. 按发票代码、号码删除流水号不同的重复发票
     * @param saveResult
     * @param oldSerialNo
     */
    private void deleteOldInvoice(JSONObject saveResult, String oldSerialNo) {
        // Runs only for invoice types that need checking and when the save reports checkStatus
        // true.
        JSONObject invoiceResult = saveResult.getJSONObject("data");

        Long invoiceType = invoiceResult.getLong("invoiceType");
        // 需要查验才能删除旧发票
        if (InputInvoiceTypeEnum.needCheck(invoiceType) && saveResult.getBoolean("checkStatus")) {
            String newSerialNo = invoiceResult.getString("serialNo");
            // If the saved invoice got a new serial number, rows under the old one are marked
            // delete "3" and the method returns. If no rows carry the old serial number, it falls
            // through to duplicate cleanup.
            if (!StringUtils.equals(newSerialNo, oldSerialNo) &&
                    StringUtils.isNotBlank(oldSerialNo)) {
                DynamicObject[] invoices = BusinessDataServiceHelper.load("rim_invoice", "serial_no,delete",
                        new QFilter[]{new QFilter("serial_no", "=", oldSerialNo)}
                );
                if (invoices != null && invoices.length > 0) {
                    for (DynamicObject invoice : invoices) {
                        invoice.set("delete", "3");
                    }
                    SaveServiceHelper.save(invoices);
                    // 直接返回，无需再删除重复发票
                    return;
                }
            }
            // 根据发票代码、号码、类型，删除重复数据
            String tenantNo = TenantUtils.getTenantNo();
            String invoiceNo = invoiceResult.getString("invoiceNo");

            // Duplicates are matched by tenant, type, number and, except for electronic ordinary
            // and special invoices, invoice code. For those two types, invoiceCodeFilter stays
            // null.
            QFilter tenantFilter = new QFilter("tenant_no", "=", tenantNo);
            QFilter invoiceTypeFilter = new QFilter("invoice_type", "=", invoiceType);
            QFilter invoiceCodeFilter = null;
            // 电子发票不按发票代码过滤
            if (!(InputInvoiceTypeEnum.ELECTRIC_ORDINARY.getCode().equals(invoiceType) ||
                    InputInvoiceTypeEnum.ELECTRIC_SPECIAL.getCode().equals(invoiceType))) {
                invoiceCodeFilter = new QFilter("invoice_code", "=", invoiceResult.getString("invoiceCode"));
            }
            QFilter invoiceNoFilter = new QFilter("invoice_no", "=", invoiceNo);

            DynamicObject[] invoices = BusinessDataServiceHelper.load("rim_invoice", "serial_no,delete",
                    new QFilter[]{tenantFilter, invoiceCodeFilter, invoiceNoFilter, invoiceTypeFilter}
            );
            // Example: the saved serial is A and the load returns rows A and B; only B gets delete
            // "3", A is left unchanged, and both are saved.
            for (DynamicObject invoice : invoices) {
                // 发票重复（流水号和入参流水号不一致），则删除
                if (!StringUtils.equals(newSerialNo, invoice.getString("serial_no"))) {
                    invoice.set("delete", "3");
                }
            }
            SaveServiceHelper.save(invoices);
        }
    }

    /**
     * 进行合规性校验并补充错误信息
     *
     * @param invoice 保存后的发票信息
     * @return 校验后的发票信息
     */
    private JSONArray verify(JSONObject invoice) {
        // fileMap is always empty at the check, so it is always filled from the invoice's file
        // URLs and fileType.
        long start = System.currentTimeMillis();
        JSONArray result = new JSONArray();
        List<Long> mainIdList = Lists.newArrayListWithExpectedSize(1);
        List<Long> uncheckIdList = Lists.newArrayListWithExpectedSize(1);
        Map<String, String> fileMap = Maps.newHashMap();
        if (fileMap.isEmpty()) {
            fileMap.put("snapshotUrl", invoice.getString("snapshotUrl"));
            fileMap.put("imageUrl", invoice.getString("imageUrl"));
            fileMap.put("ofdUrl", invoice.getString("ofdUrl"));
            fileMap.put("pdfUrl", invoice.getString("pdfUrl"));
            fileMap.put("fileType",invoice.getString("fileType"));
        }
        // Only mainId is passed to noVerify; the rows under its "data" key become the result.
        mainIdList.add(invoice.getLong("mainId"));
        Map<String, Object> map = VerifyUtil.noVerify(mainIdList, uncheckIdList, null);
        result.addAll((JSONArray) map.get("data"));
        // Passing fileMap lets rows without a serial number get the file URLs copied onto them.
        addErrorCode(result, fileMap);
        logger.info("【发票云API】识别查验，合规性校验耗时{}", System.currentTimeMillis() - start);
        return result;
    }

    private void addErrorCode(JSONArray result, Map<String, String> fileMap) {
        logger.info("openservice addErrorCode fileMap:{}", fileMap);
        // Stored check results are looked up in rim_invoice_uncheck for every row's serial number,
        // skipping rows with delete "3".
        List<String> serialNos = result.toJavaList(JSONObject.class).stream()
                .map(v -> v.getString("serialNo"))
                .collect(Collectors.toList());
        QFilter qf = new QFilter("serial_no", "in", serialNos);
        QFilter deleteFilter = new QFilter("delete", "!=", "3");
        DynamicObject[] checkResultArr = BusinessDataServiceHelper.load("rim_invoice_uncheck",
                "check_result,serial_no", new QFilter[]{qf, deleteFilter});

        Map<String, String> serialNoMapChechResult = Maps.newHashMap();
        if (checkResultArr != null && checkResultArr.length > 0) {
            // Builds a map from serial_no to check_result; it stays empty when no rows are loaded.
            serialNoMapChechResult = Arrays.asList(checkResultArr).stream().collect(
                    Collectors.toMap(v -> v.getString("serial_no"), v -> v.getString("check_result")));
        }

        for (int i = 0; i < result.size(); i++) {
            JSONObject json = result.getJSONObject(i);
            String serialNo = json.getString("serialNo");
            String checkStatus = json.getString("checkStatus");

            // Every row starts as success "0000" and is overwritten by the cases below.
            json.put("errorCode", "0000");
            json.put("description", ResManager.loadKDString("成功", "InvoiceEditOpenService_3", "imc-rim-formplugin"));
            // 流水号为空，视为发票必要字段缺失
            if (StringUtils.isEmpty(serialNo)) {

                // A row without a serial number gets 3006. downloadUrl defaults to imageUrl and is
                // replaced by pdfUrl for fileType "1" or ofdUrl for fileType "4".
                json.put("errorCode", "3006");
                json.put("description", ResManager.loadKDString("发票必要字段缺失，请编辑补全", "InvoiceEditOpenService_4", "imc-rim-formplugin"));
                if(fileMap != null && fileMap.isEmpty()==false){
                    String fileType = fileMap.get("fileType");
                    json.put("snapshotUrl",fileMap.get("snapshotUrl"));
                    json.put("imageUrl",fileMap.get("imageUrl"));
                    json.put("downloadUrl",fileMap.get("imageUrl"));
                    json.put("fileType",fileType);
                    if("1".equals(fileType)){
                        json.put("pdfUrl",fileMap.get("pdfUrl"));
                        json.put("downloadUrl",fileMap.get("pdfUrl"));
                    }else if("4".equals(fileType)){
                        json.put("ofdUrl",fileMap.get("ofdUrl"));
                        json.put("downloadUrl",fileMap.get("ofdUrl"));
                    }
                }

                continue;
            }
            // 出现查验失败，则获取查验失败信息
            String checkResult = serialNoMapChechResult.get(serialNo);
            // A stored failure replaces the default only when the row's checkStatus is not "1".
            if (StringUtils.isNotBlank(checkResult) && !"1".equals(checkStatus)) {
                // check_result is read as "[code]text". For "[1001]abc", leftIndex is 0 and
                // rightIndex is 5, giving errorCode "1001" and description "abc".
                int rightIndex = checkResult.indexOf(']');
                int leftIndex = checkResult.indexOf('[');
                String errorCode = checkResult.substring(leftIndex + 1, rightIndex);
                String description = checkResult.substring(rightIndex + 1);
                json.put("errorCode", errorCode);
                json.put("description", description);
            }
        }
    }

}
