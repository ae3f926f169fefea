/*
 * Shared helpers: a configurable temp-file timeout and the loading of a single row.
 */
package kd.imc.rim.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 公共方法
 */
public class CommonUtils {

    /**
     * 临时文件最长保留时间（秒），系统属性 rim.tempfile.maxTimeout，默认两小时
     */
    public static int getTempFileMaxTimeout() {
        // Integer.getInteger reads a JVM system property and falls back to 7200 seconds when it is
        // absent or not a valid integer.
        return Integer.getInteger("rim.tempfile.maxTimeout", 7200);
    }

    /**
     * 按条件加载一条数据，没有时为null
     */
    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        // Only id is requested; with several matches the first row returned is used.
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityName, "id", filters);
        return rows.length == 0 ? null : rows[0];
    }
}
