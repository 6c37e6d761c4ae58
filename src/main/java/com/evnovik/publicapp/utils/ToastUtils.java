/*
 * Shows short toasts on the application context, so callers need no Activity.
 */
package com.evnovik.publicapp.utils;

import android.widget.Toast;

import com.evnovik.publicapp.XmApplication;

/**
 * 弹出提示消息
 */
public class ToastUtils {

    public static void showToast(String msg){
        Toast.makeText(XmApplication.getInstance(),msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * The number is shown as its decimal text, not looked up as a string resource.
     */
    public static void showToast(int msg){
        Toast.makeText(XmApplication.getInstance(),msg+"",Toast.LENGTH_SHORT).show();
    }
}
