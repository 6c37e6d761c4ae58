/*
 * Static helpers used across the app: a loading dialog, a connectivity check, mapping a Uri to a
 * file path, fastjson parsing, keeping the screen density, the versionCode and a lowercase hex
 * MD5. getVersion and getMD5 catch any exception and return an empty string. parserData wraps any
 * parse exception in TaskException. The density field is written only by initDip2px and stays 0
 * until that runs.
 */
package com.evnovik.publicapp.utils;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.evnovik.publicapp.XmApplication;
import com.evnovik.publicapp.custom.loading.LoadingDialog;
import com.evnovik.publicapp.custom.utils.TaskException;

import java.security.MessageDigest;

/**
 * 通用工具
 */
public class Utils {

    /**
     * 屏幕密度
     */
    private static float density;

    /**
     * 创建加载对话框
     */
    public static Dialog createLoadingDialog(Context context) {
        return new LoadingDialog(context, "加载中...", false);
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetValid() {
        // Uses the application instance, so callers without a Context can still check.
        return isNetValid(XmApplication.getInstance());
    }

    public static boolean isNetValid(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline instead of throwing.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network means offline, and isConnected also rejects a network that is
        // still connecting.
        return info != null && info.isConnected();
    }

    /**
     * 由 Uri 得到文件路径
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String data = null;
        // A Uri with no scheme is handled like a file Uri, so its path is returned as given.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // _data 列即文件路径
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{"_data"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("_data");
                    // getColumnIndex gives -1 when the provider has no _data column, and then the
                    // result stays null.
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        // Any other scheme, for example http, skips both branches and returns null.
        return data;
    }

    /**
     * 解析 json
     */
    public static <T> T parserData(String data, Class<T> clazz) throws TaskException {
        try {
            return JSON.parseObject(data, clazz);
        } catch (Exception e) {
            // Only the message goes into TaskException. The caught exception is not attached as a
            // cause.
            throw new TaskException(e.getMessage());
        }
    }

    /**
     * 记下屏幕密度
     */
    public static void initDip2px(Context context) {
        // density stays 0 until this has run once with a Context.
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * 版本号（versionCode），失败返回 ""
     */
    public static String getVersion(Context context) {
        try {
            // versionCode is an int and is returned as text, for example 12 becomes "12". A lookup
            // failure gives "".
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * MD5（小写十六进制）
     */
    public static String getMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff maps a negative byte into 0..255, so -1 becomes "ff" and not
                // "ffffffff".
                String hex = Integer.toHexString(b & 0xff);
                // Values below 16 get a leading zero so every byte takes two characters, which
                // gives 32 characters for the 16-byte digest.
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same rule as StringUtils.isEmpty: null or zero length.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
