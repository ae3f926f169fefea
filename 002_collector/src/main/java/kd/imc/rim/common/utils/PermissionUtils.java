/*
 * Grants access to a temp-file URL for one entity and permission item through the platform's
 * temp-file cache.
 */
package kd.imc.rim.common.utils;

import kd.bos.cache.CacheFactory;

/**
 * 权限工具
 */
public class PermissionUtils {

    /**
     * 为临时文件的url添加访问权限（所属实体与权限项）
     */
    public static void addTempFilePermission(String url, String entityId, String permItem) {
        CacheFactory.getCommonCacheFactory().getTempFileCache().grant(url, entityId, permItem);
    }
}
