/*
 * Null-tolerant string helpers. A string of only whitespace is not empty, and null turns into "".
 */
package com.evnovik.publicapp.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 对象转字符串，null 返回 ""
     */
    public static String convertObjectToString(Object obj) {
        return obj == null ? "" : obj.toString();
    }
}
