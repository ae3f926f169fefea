/*
 * Tests InvoiceImportResultPlugin over import results kept in the session cache. seed stores a
 * per-user id list under excel_file_id1 and one JSON entry for each result id. The entries differ
 * in owner, resolve_status, url and file_num, and r1 is linked to a temp file through
 * export_file_name. open() builds a FormView with the toolbar and entry grid, then fires
 * afterCreateNewData to fill the grid. The tests then click links, run download_excel or press
 * toolbar items, and check the messages shown, the access grants, and the cache contents.
 */
package kd.imc.rim.formplugin.collector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.imc.rim.common.utils.CacheHelper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InvoiceImportResultPluginTest {

    /**
     * Shared by every test: it records the grants that links and downloads make and holds the temp
     * file e1.
     */
    private static final TempFileCache TEMP_FILES = CacheFactory.getCommonCacheFactory().getTempFileCache();

    private FormView view;
    private InvoiceImportResultPlugin plugin;

    @BeforeEach
    void seed() {
        // Cleared so that each test starts from exactly the entries put below, even after a delete
        // in an earlier test.
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("imc-rim").clear();
        // User 1 makes excel_file_id1 this user's list and is compared with operate_user, so r4,
        // owned by user 2, is not listed.
        RequestContext.get().setUserId("1");
        // r9 is listed but never stored, so it acts as an expired id.
        CacheHelper.put("excel_file_id1", "[\"r1\",\"r9\",\"r4\",\"r2\",\"r3\"]");
        // result() leaves the closing brace off so that a caller can append extra fields, as here
        // with export_file_name.
        CacheHelper.put("r1", result("1", "2", "/tmp/r1.xlsx", "r1") + ",\"export_file_name\":\"e1\"}");
        CacheHelper.put("r2", result("1", "1", "/tmp/r2.xlsx", "r2") + "}");
        // r3 has an empty url and no file_num, which drives the "no such result" and "no id to
        // delete" cases.
        CacheHelper.put("r3", result("1", "2", "", null) + "}");
        CacheHelper.put("r4", result("2", "2", "/tmp/r4.xlsx", "r4") + "}");
        // e1 is the temp file named by r1's export_file_name; the delete test checks it is removed
        // together with r1.
        TEMP_FILES.put("e1", new byte[0]);
    }

    /**
     * A null fileNum gives excel_name "null.xlsx" and an empty file_num.
     */
    private static String result(String user, String status, String url, String fileNum) {
        return "{\"excel_name\":\"" + fileNum + ".xlsx\",\"upload_time\":\"2026-12-01 10:00:00\",\"operate_user\":\"" + user
                + "\",\"resolve_status\":\"" + status + "\",\"url\":\"" + url + "\",\"file_num\":\"" + (fileNum == null ? "" : fileNum) + "\"";
    }

    private void open() {
        view = new FormView();
        view.addControl(new Toolbar("toolbarap"));
        view.addControl(new EntryGrid("import_result_list"));
        plugin = new InvoiceImportResultPlugin();
        plugin.setView(view);
        plugin.registerListener(new EventObject(view));
        plugin.afterCreateNewData(new EventObject(view));
    }

    private DynamicObjectCollection rows() {
        return view.getModel().getEntryEntity("import_result_list");
    }

    private void delete(int... rows) {
        ((EntryGrid) view.getControl("import_result_list")).setSelectRows(rows);
        ((Toolbar) view.getControl("toolbarap")).click("excel_del");
    }

    private String lastShown() {
        return view.getShown().get(view.getShown().size() - 1);
    }

    @Test
    void listsTheUsersResultsNewestFirstAndDropsExpiredIds() {
        open();
        assertEquals(Arrays.asList("", "r2", "r1"), Arrays.asList(rows().stream().map(r -> r.getString("file_num")).toArray()));
        assertEquals("[\"r1\",\"r4\",\"r2\",\"r3\"]", CacheHelper.get("excel_file_id1"));
    }

    @Test
    void linkOpensAFinishedResultAfterGrantingAccess() {
        // From here on, grid rows are 0 = r3, 1 = r2 and 2 = r1.
        open();
        ((EntryGrid) view.getControl("import_result_list")).clickHyperLink(2);
        assertEquals("[openUrl] /tmp/r1.xlsx", lastShown());
        // With no custom params, the default entityId and permItem are used for the grant.
        assertEquals("url=/tmp/r1.xlsx entityId=rim_invoice_collect_index permItem=263VK6XB31JH", last(TEMP_FILES.getGrants()));

        // Custom params entityId and permItem replace those defaults in the next grant.
        view.getFormShowParameter().getCustomParams().put("entityId", "my_entity");
        view.getFormShowParameter().getCustomParams().put("permItem", "P1");
        ((EntryGrid) view.getControl("import_result_list")).clickHyperLink(2);
        assertEquals("url=/tmp/r1.xlsx entityId=my_entity permItem=P1", last(TEMP_FILES.getGrants()));

        ((EntryGrid) view.getControl("import_result_list")).clickHyperLink(1);
        // Row 1 is r2, whose resolve_status is 1, so there is nothing to download.
        assertEquals("[tip] 当前无可下载数据", lastShown());
        ((EntryGrid) view.getControl("import_result_list")).clickHyperLink(0);
        // Row 0 is r3, whose url is empty.
        assertEquals("[tip] 您所下载的导出结果不存在", lastShown());
    }

    @Test
    void downloadOpensTheCurrentRowWhenFinishedAfterGrantingAccess() {
        open();
        // Download works on the model's current row rather than on a clicked link.
        view.getModel().setEntryCurrentRowIndex("import_result_list", 2);
        plugin.afterDoOperation(new AfterDoOperationEventArgs("download_excel"));
        assertEquals("[openUrl] /tmp/r1.xlsx", lastShown());
        assertEquals("url=/tmp/r1.xlsx entityId=rim_invoice_collect_index permItem=263VK6XB31JH", last(TEMP_FILES.getGrants()));
        view.getModel().setEntryCurrentRowIndex("import_result_list", 1);
        plugin.afterDoOperation(new AfterDoOperationEventArgs("download_excel"));
        // r2's status 1 is refused here with a message that differs from the link case.
        assertEquals("[tip] 只有处于解析完成状态的文件才可下载", lastShown());
    }

    @Test
    void deleteDropsSelectedResultsThatHaveAFileNum() {
        open();
        // Selecting rows 0 (r3) and 2 (r1) removes only r1, because r3 has no file_num. r1's cache
        // entry, its temp file e1 and its id go, while r4, owned by the other user, stays in the
        // list.
        delete(0, 2);
        assertEquals(2, rows().size());
        assertNull(CacheHelper.get("r1"));
        assertFalse(TEMP_FILES.contains("e1"));
        assertEquals("[\"r4\",\"r2\",\"r3\"]", CacheHelper.get("excel_file_id1"));

        delete();
        assertEquals("[tip] 请选择需要删除的数据!", lastShown());
        // Row 0 is still r3, so the delete fails with an error and the grid keeps two rows.
        delete(0);
        assertEquals("[error] 找不到需要删除的excel的id", lastShown());
        assertEquals(2, rows().size());
        ((Toolbar) view.getControl("toolbarap")).click("other");
        assertEquals("[success] 功能开发中。。。", lastShown());
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }
}
