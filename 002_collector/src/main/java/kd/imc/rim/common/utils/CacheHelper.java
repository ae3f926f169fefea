/*
 * Thin wrapper over the platform's distributed sessionless cache named imc-rim, storing string
 * values by key, with an optional expiry in seconds.
 */
package kd.imc.rim.common.utils;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

/**
 * 发票云的共享缓存
 */
public class CacheHelper {

    private static DistributeSessionlessCache cache() {
        // The cache is looked up again on every call rather than kept in a field.
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("imc-rim");
    }

    public static String get(String key) {
        return cache().get(key);
    }

    public static void put(String key, String value) {
        cache().put(key, value);
    }

    public static void put(String key, String value, int timeoutSeconds) {
        cache().put(key, value, timeoutSeconds);
    }

    public static void remove(String key) {
        cache().remove(key);
    }
}
