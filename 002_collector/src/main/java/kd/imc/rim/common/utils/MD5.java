/*
 * Returns the hex MD5 digest of a string through Apache Commons Codec.
 */
package kd.imc.rim.common.utils;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5摘要
 */
public class MD5 {

    public static String md5Hex(String text) {
        return DigestUtils.md5Hex(text);
    }
}
