package com.valvivo.loveread.util;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * The value after key (e.g. "mode=") in url, up to the next '&'; "" when key is absent.
     */
    public static String getValue(String url, String key) {
        int start = url.indexOf(key);
        if (start < 0) {
            return "";
        }
        start += key.length();
        int end = url.indexOf('&', start);
        return end < 0 ? url.substring(start) : url.substring(start, end);
    }

    /** True for null or blank text. */
    public static boolean isEmptyString(String s) {
        return s == null || s.trim().length() == 0;
    }
}
