/*
 * Acts as the host platform for one command: seed loads a JSON data file into the request context,
 * saved rows, cache and temp file cache, and it must run first. openApi, importResult and archive
 * then build the service or the view and plug-in, fire one request or event, and print the reply
 * along with the affected state. toJson and printRows turn stored rows into JSON lines for that
 * output.
 */
package kd.imc.example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.BillList;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.rim.common.utils.CacheHelper;
import kd.imc.rim.formplugin.collector.InvoiceFileListPlugin;
import kd.imc.rim.formplugin.collector.InvoiceImportResultPlugin;
import kd.imc.rim.formplugin.message.service.InvoiceEditOpenService;
import kd.imc.rim.formplugin.message.service.RelayInvoiceOpenService;

/**
 * Plays the host platform for the plug-ins and services: seeds the platform stand-in from a JSON
 * file, fires the event or request and prints what came back.
 *
 * DATA.json: {"user": {"userId": "1", "tenantId": "t1"}, "entities": {"entity": [row, ...]},
 * "cache": {"key": value}, "tempFiles": ["key"], "customParams": {"name": value}}; a row is an
 * object of field values, an array of objects in it is an entry.
 */
public class Host {

    /**
     * Every section is optional. The whole JSON is returned so that callers can also read
     * customParams and tempFiles.
     */
    static JSONObject seed(String dataFile) throws Exception {
        JSONObject data = read(dataFile);
        JSONObject user = data.getJSONObject("user");
        if (user != null) {
            // A missing userId or tenantId sets null.
            RequestContext.get().setUserId(user.getString("userId"));
            RequestContext.get().setTenantId(user.getString("tenantId"));
        }
        JSONObject entities = data.getJSONObject("entities");
        if (entities != null) {
            for (String entity : entities.keySet()) {
                // Each row is saved on its own, entity by entity in the file's key order.
                for (Object row : entities.getJSONArray(entity)) {
                    SaveServiceHelper.save(new DynamicObject[]{toRow(entity, (JSONObject) row)});
                }
            }
        }
        JSONObject cache = data.getJSONObject("cache");
        if (cache != null) {
            // Non-string values are stored as their JSON text, so ["r1","r2"] becomes the string
            // ["r1","r2"], the same form the plug-in tests put in.
            cache.forEach((key, value) -> CacheHelper.put(key, value instanceof String ? (String) value : JSON.toJSONString(value)));
        }
        JSONArray tempFiles = data.getJSONArray("tempFiles");
        if (tempFiles != null) {
            // The content is empty because only whether the key exists is reported later, as kept
            // or removed.
            tempFiles.forEach(key -> CacheFactory.getCommonCacheFactory().getTempFileCache().put((String) key, new byte[0]));
        }
        return data;
    }

    static JSONObject read(String file) throws Exception {
        return JSON.parseObject(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Arrays inside a row become entry collections of rows built with no entity name. Nested plain
     * objects stay JSONObjects, and array elements that are not objects throw ClassCastException.
     */
    private static DynamicObject toRow(String entity, JSONObject json) {
        DynamicObject row = new DynamicObject(entity);
        json.forEach((name, value) -> {
            if (value instanceof JSONArray) {
                DynamicObjectCollection entries = new DynamicObjectCollection();
                ((JSONArray) value).forEach(entry -> entries.add(toRow(null, (JSONObject) entry)));
                value = entries;
            }
            row.set(name, value);
        });
        return row;
    }

    /**
     * The reverse of toRow: entry collections become arrays and nested rows become maps, in the
     * order getValues gives.
     */
    static Object toJson(DynamicObject row) {
        Map<String, Object> json = new LinkedHashMap<>();
        row.getValues().forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                JSONArray entries = new JSONArray();
                ((DynamicObjectCollection) value).forEach(entry -> entries.add(toJson(entry)));
                value = entries;
            } else if (value instanceof DynamicObject) {
                value = toJson((DynamicObject) value);
            }
            json.put(name, value);
        });
        return json;
    }

    static void printRows(String entity) {
        System.out.println(entity + ":");
        MemoryStore.rows(entity).forEach(row -> System.out.println("  " + JSON.toJSONString(toJson(row))));
    }

    /** edit | relay DATA.json REQUEST.json */
    static void openApi(String service, String[] args) throws Exception {
        // Seeding comes before the call so the service sees the rows.
        seed(args[0]);
        // JSON.parse keeps an array body as an array and an object body as an object, so each
        // service gets what its request file holds.
        Object request = JSON.parse(new String(Files.readAllBytes(new File(args[1]).toPath()), StandardCharsets.UTF_8));
        // Any service name other than "edit" runs relay.
        ApiResult result = "edit".equals(service) ? new InvoiceEditOpenService().doBusiness(request)
                : new RelayInvoiceOpenService().doBusiness(request);
        System.out.println(JSON.toJSONString(result));
        printRows("rim_invoice");
        if ("edit".equals(service)) {
            // Only edit reports the unchecked and detail rows as well.
            printRows("rim_invoice_uncheck");
            printRows("rim_invoice_detail");
        }
    }

    /** import-result DATA.json open | click ROW | download ROW | delete ROW... | item KEY */
    static void importResult(String[] args) throws Exception {
        JSONObject data = seed(args[0]);
        FormView view = new FormView();
        Toolbar toolbar = new Toolbar("toolbarap");
        EntryGrid grid = new EntryGrid("import_result_list");
        view.addControl(toolbar);
        view.addControl(grid);
        // entityId and permItem given here replace the defaults used when a link or download
        // grants access.
        if (data.getJSONObject("customParams") != null) {
            view.getFormShowParameter().getCustomParams().putAll(data.getJSONObject("customParams"));
        }
        // Same wiring order as the plug-in test: view, listener registration, then
        // afterCreateNewData to fill the grid.
        InvoiceImportResultPlugin plugin = new InvoiceImportResultPlugin();
        plugin.setView(view);
        plugin.registerListener(new EventObject(view));
        plugin.afterCreateNewData(new EventObject(view));
        // With no command, open only lists the grid.
        String command = args.length > 1 ? args[1] : "open";
        // "DATA.json delete 0 2" gives length 4 - 2 = 2 and rows [0, 2]. item gets none because
        // args[2] is a key, and Math.max keeps a bare "DATA.json" at zero.
        int[] rows = new int["item".equals(command) ? 0 : Math.max(0, args.length - 2)];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = Integer.parseInt(args[i + 2]);
        }
        switch (command) {
            case "click":
                // click and download without a row number throw ArrayIndexOutOfBoundsException.
                grid.clickHyperLink(rows[0]);
                break;
            case "download":
                view.getModel().setEntryCurrentRowIndex("import_result_list", rows[0]);
                plugin.afterDoOperation(new AfterDoOperationEventArgs("download_excel"));
                break;
            case "delete":
                grid.setSelectRows(rows);
                toolbar.click("excel_del");
                break;
            case "item":
                toolbar.click(args[2]);
                break;
            // open and unknown commands change nothing before the listing.
            default:
        }
        System.out.println("import_result_list:");
        DynamicObjectCollection entries = view.getModel().getEntryEntity("import_result_list");
        for (int i = 0; i < entries.size(); i++) {
            // Date values print as yyyy-MM-dd HH:mm:ss.
            System.out.println("  " + i + " " + JSON.toJSONStringWithDateFormat(toJson(entries.get(i)), "yyyy-MM-dd HH:mm:ss"));
        }
        if (data.getJSONArray("tempFiles") != null) {
            // A temp file missing after a delete prints as removed.
            data.getJSONArray("tempFiles").forEach(key -> System.out.println("temp file " + key + ": "
                    + (CacheFactory.getCommonCacheFactory().getTempFileCache().contains((String) key) ? "kept" : "removed")));
        }
        // The id list key is per user, for example excel_file_id1.
        String fileKey = "excel_file_id" + RequestContext.get().getUserId();
        System.out.println(fileKey + " = " + CacheHelper.get(fileKey));
    }

    /** archive DATA.json preview ID FIELD | createimage ID... */
    static void archive(String[] args) throws Exception {
        seed(args[0]);
        FormView view = new FormView();
        BillList billList = new BillList("billlistap");
        view.addControl(billList);
        InvoiceFileListPlugin plugin = new InvoiceFileListPlugin();
        plugin.setView(view);
        plugin.registerListener(new EventObject(view));
        if ("preview".equals(args[1])) {
            // The id stays a string from the command line.
            billList.setCurrentSelectedRowInfo(new ListSelectedRow(args[2]));
            HyperLinkClickArgs click = new HyperLinkClickArgs(args[3]);
            plugin.billListHyperLinkClick(click);
            // An uncancelled click was left to the list's own action, which is only reported here.
            if (!click.isCancel()) {
                System.out.println("[default action] " + args[3]);
            }
        } else {
            // Any other item key, such as createimage, acts on every id from args[2] on.
            for (int i = 2; i < args.length; i++) {
                billList.getSelectedRows().add(new ListSelectedRow(args[i]));
            }
            try {
                plugin.itemClick(new ItemClickEvent(billList, args[1]));
            } catch (KDBizException e) {
                System.out.println("[exception] " + e.getMessage() + ": " + e.getCause());
            }
        }
        printRows("rim_invoice_file");
    }
}
