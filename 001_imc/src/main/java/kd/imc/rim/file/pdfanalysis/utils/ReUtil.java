/*
 * Returns one capture group from a regex's first match, or null when the content is null or
 * nothing matches.
 */
package kd.imc.rim.file.pdfanalysis.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则工具
 */
public class ReUtil {

    /**
     * 第一处匹配的分组内容，无匹配时为null
     */
    public static String get(String regex, String content, int group) {
        if (content == null) {
            return null;
        }
        Matcher matcher = Pattern.compile(regex).matcher(content);
        return matcher.find() ? matcher.group(group) : null;
    }
}
