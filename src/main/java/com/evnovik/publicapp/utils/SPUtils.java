/*
 * Wraps one private SharedPreferences file, opened by name on each getInstance call. Reads fall
 * back to a default when the key is missing.
 */
package com.evnovik.publicapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnovik.publicapp.XmApplication;

/**
 * SharedPreferences 工具
 */
public class SPUtils {

    private SharedPreferences sp;

    private SPUtils(String name) {
        sp = XmApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 获取指定名字的 SPUtils
     */
    public static SPUtils getInstance(String name) {
        // Each call builds a new wrapper. Android hands back the same SharedPreferences object for
        // a given name, so wrappers with equal names share data.
        return new SPUtils(name);
    }

    /**
     * 读取字符串，没有时返回 ""
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a getString that
        // follows sees the value straight away.
        sp.edit().putString(key, value).apply();
    }
}
