/*
 * Drives a popup grid listing cached import results for the current user. When the form's data is
 * created, it reads a JSON array of result ids cached under "excel_file_id" plus the user id. It
 * adds one grid row for each id whose cached result JSON still exists and belongs to the user, and
 * prunes ids whose entries have expired. A result can be downloaded through the row hyperlink or
 * the download_excel operation; both grant temporary file permission for the URL before opening
 * it. The excel_del item removes the cached entries, the ids in the per-user list and the grid
 * rows together.
 */
package kd.imc.rim.formplugin.collector;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.imc.rim.common.utils.CacheHelper;
import kd.imc.rim.common.utils.CommonUtils;
import kd.imc.rim.common.utils.PermissionUtils;

/**
 * @desc 归档平台-发票采集-点击导入列表中的导入根据更新进度的弹窗
 */
public class InvoiceImportResultPlugin extends AbstractFormPlugin implements HyperLinkClickListener {

    /**
     * Key of the entry grid that every handler below reads or edits.
     */
    private static final String importResultList = "import_result_list";

    @Override
    public void registerListener(EventObject e) {

        // Registering here routes toolbar clicks to itemClick and grid hyperlink clicks to
        // hyperLinkClick.
        Toolbar toolbarap = this.getControl("toolbarap");
        toolbarap.addItemClickListener(this);
        EntryGrid entryGrid = this.getView().getControl(importResultList);
        entryGrid.addHyperClickListener(this);

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The grid is filled once, from cache, when the form's data is created.
        initView();
    }

    /**
     * 点击超链接下载导入结果
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        DynamicObject dynamicObject = this.getView().getModel().getEntryEntity(importResultList).get(event.getRowIndex());

        String url = dynamicObject.getString("url");

        String excelImportStatus = dynamicObject.getString("resolve_status");
        // 该url已经在生成文件阶段保存在缓存了
        if (StringUtils.isBlank(url)) {
            this.getView().showTipNotification(ResManager.loadKDString("您所下载的导出结果不存在", "InvoiceImportResultPlugin_0", "imc-rim-formplugin"));
            return;
        }

        // Only rows whose resolve_status is "2" can be downloaded; any other value only shows a
        // tip.
        if (!"2".equals(excelImportStatus)) {
            this.getView().showTipNotification(ResManager.loadKDString("当前无可下载数据", "InvoiceImportResultPlugin_1", "imc-rim-formplugin"));
            return;
        }

        // 为临时文件添加访问权限
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // These defaults are used unless the opener passed non-empty entityId or permItem custom
        // parameters, which are then cast to String.
        String entityId = "rim_invoice_collect_index";
        String permItem = "263VK6XB31JH";
        if (!ObjectUtils.isEmpty(customParams.get("entityId"))) {
            entityId = (String) customParams.get("entityId");
        }
        if (!ObjectUtils.isEmpty(customParams.get("permItem"))) {
            permItem = (String) customParams.get("permItem");
        }

        // Permission is granted for this exact URL before it is opened.
        PermissionUtils.addTempFilePermission(url, entityId, permItem);

        this.getView().openUrl(url);


    }


    @Override
    public void itemClick(ItemClickEvent evt) {

        if ("excel_del".equals(evt.getItemKey())) {
            EntryGrid entryGrid = this.getControl(importResultList);
            // Selected row indices into the grid, used both to read rows and to delete them.
            int[] selectRows = entryGrid.getSelectRows();
            if (selectRows.length < 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择需要删除的数据!", "InvoiceImportResultPlugin_2", "imc-rim-formplugin"), 3000);
                return;
            }
            // Parallel lists: file ids drive the cache cleanup, row indices drive the grid
            // deletion.
            List<String> needRemoveKey = new ArrayList<>(selectRows.length);
            List<Integer> removedKeysList = new ArrayList<>(selectRows.length);
            for (int i = 0; i < selectRows.length; i++) {
                DynamicObject dynamicObject = this.getView().getModel().getEntryEntity(importResultList).get(selectRows[i]);
                String exportFileName = dynamicObject.getString("export_file_name");
                String fileId = dynamicObject.getString("file_num");
                // Rows with a blank file_num are skipped entirely, so neither their cache entries
                // nor their grid rows are removed.
                if (!StringUtils.isBlank(fileId)) {
                    // The temp file cache entry is dropped only with its row.
                    if (!StringUtils.isBlank(exportFileName)) {
                        CacheFactory.getCommonCacheFactory().getTempFileCache().remove(exportFileName);
                    }
                    // Drops the result entry cached under this file id, the same key initView
                    // reads each result from.
                    CacheHelper.remove(fileId);
                    needRemoveKey.add(fileId);
                    removedKeysList.add(selectRows[i]);
                }
            }
            //下面清理的是excel文件缓存key列表

            if (CollectionUtils.isEmpty(needRemoveKey)) {
                // When no selected row had a file_num, nothing is deleted and an error is shown.
                this.getView().showErrorNotification(ResManager.loadKDString("找不到需要删除的excel的id", "InvoiceImportResultPlugin_3", "imc-rim-formplugin"));
                return;
            }
            //删除缓存的管理
            String fileKey = "excel_file_id" + RequestContext.get().getUserId();
            String idsStr = CacheHelper.get(fileKey);
            if (StringUtils.isNotBlank(idsStr)) {
                JSONArray ids = JSONArray.parseArray(idsStr);
                ids.removeAll(needRemoveKey);
                // Written back with the timeout from getTempFileMaxTimeout; if the list is blank,
                // nothing is rewritten.
                CacheHelper.put(fileKey, ids.toJSONString(), CommonUtils.getTempFileMaxTimeout());
            }
            //删除分录数据
            int[] removedKeys = new int[removedKeysList.size()];
            for (int i = 0; i < removedKeysList.size(); i++) {
                removedKeys[i] = removedKeysList.get(i);
            }
            this.getView().getModel().deleteEntryRows(importResultList, removedKeys);

        } else {
            // Any toolbar item other than excel_del only shows a notice.
            this.getView().showSuccessNotification(ResManager.loadKDString("功能开发中。。。", "InvoiceImportResultPlugin_4", "imc-rim-formplugin"));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        if ("download_excel".equals(operateKey)) {
            // Targets the grid's current row, not a selection set.
            int index = getModel().getEntryCurrentRowIndex(importResultList);
            DynamicObject dynamicObject = getModel().getEntryRowEntity(importResultList, index);
            String url = dynamicObject.getString("url");
            String excelImportStatus = dynamicObject.getString("resolve_status");
            // 该url已经在生成文件阶段保存在缓存了
            if (StringUtils.isBlank(url)) {
                this.getView().showTipNotification(ResManager.loadKDString("您所下载的导出结果不存在", "InvoiceImportResultPlugin_0", "imc-rim-formplugin"));
                return;
            }

            if (!"2".equals(excelImportStatus)) {
                this.getView().showTipNotification(ResManager.loadKDString("只有处于解析完成状态的文件才可下载", "InvoiceImportResultPlugin_5", "imc-rim-formplugin"));
                return;
            }
            // 为临时文件添加访问权限，与超链接下载相同
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            // Same defaults and permission step as hyperLinkClick.
            PermissionUtils.addTempFilePermission(url,
                    ObjectUtils.isEmpty(customParams.get("entityId")) ? "rim_invoice_collect_index" : (String) customParams.get("entityId"),
                    ObjectUtils.isEmpty(customParams.get("permItem")) ? "263VK6XB31JH" : (String) customParams.get("permItem"));
            this.getView().openUrl(url);
        }

    }

    /**
     * 初始化,读缓存
     */
    private void initView() {
        String userId = RequestContext.get().getUserId();
        String fileKey = "excel_file_id" + userId;
        // Ids of cached results, keyed per user; the emptiness check below stops the method when
        // there is no list.
        JSONArray fileResultIds = JSONArray.parseArray(CacheHelper.get(fileKey));

        // 先将缓存已经失效的key找出来,最后一次性清理并保存
        List<String> needRemoveFileIds = new ArrayList<>(8);
        if (CollectionUtils.isEmpty(fileResultIds)) {
            return;
        }
        // Walking backwards makes rows appear in reverse list order: for ids [a, b, c], rows are
        // created for c, b, a.
        for (int i = fileResultIds.size() - 1; i >= 0; i--) {
            String fileResultId = fileResultIds.getString(i);
            if (StringUtils.isEmpty(fileResultId)) {
                continue;
            }
            // 关键,移除过期数据
            if (StringUtils.isBlank(CacheHelper.get(fileResultId))) {
                needRemoveFileIds.add(fileResultId);
                continue;
            }
            JSONObject importResult = JSONObject.parseObject(CacheHelper.get(fileResultId));
            // Entries that do not parse to an object are skipped but their ids stay in the list.
            if (importResult == null) {
                continue;
            }
            // A row is added when there is no user id or the result's operate_user equals it;
            // other users' results are skipped but kept in the list.
            if (!StringUtils.isNotEmpty(userId) || userId.equals(importResult.getString("operate_user"))) {
                int row = getModel().createNewEntryRow(importResultList);
                getModel().setValue("excel_name", importResult.getString("excel_name"), row);
                getModel().setValue("upload_time", importResult.getDate("upload_time"), row);
                getModel().setValue("resolve_status", importResult.getString("resolve_status"), row);
                getModel().setValue("operate_user", importResult.getString("operate_user"), row);
                getModel().setValue("url", importResult.getString("url"), row);
                getModel().setValue("file_num", importResult.getString("file_num"), row);
                getModel().setValue("export_file_name", importResult.getString("export_file_name"), row);
            }
        }
        // The list is written back without a timeout argument, even when no id was removed.
        if (!CollectionUtils.isEmpty(needRemoveFileIds)) {
            //有过期数据,就移除
            fileResultIds.removeAll(needRemoveFileIds);
        }
        //保存更新后的key列表
        CacheHelper.put(fileKey, fileResultIds.toJSONString());

    }
}
