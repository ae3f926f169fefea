/*
 * Tests for blank text, treating null and whitespace-only strings the same.
 */
package kd.imc.rim.common.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * 为null或只有空白
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }
}
