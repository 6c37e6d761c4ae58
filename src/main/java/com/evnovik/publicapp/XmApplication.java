/*
 * Application subclass that publishes itself and a main-looper Handler through statics in
 * onCreate; both static getters return null until onCreate has run, and getAppName reads the label
 * from whatever context it is given.
 */
package com.evnovik.publicapp;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evnovik.publicapp.custom.utils.AppInfoContorller;

public class XmApplication extends Application {

    private static XmApplication instance;
    private static Handler mainThreadHandler;
    /**
     * 设备唯一id，为空时使用默认did
     */
    public String onlyId;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainThreadHandler = new Handler(Looper.getMainLooper());
        // Runs after both statics are set, so anything it reaches can already use getInstance and
        // getMainHandler.
        AppInfoContorller.getInstance().initHOperaApp(this);
    }

    public static XmApplication getInstance() {
        return instance;
    }

    public static Handler getMainHandler() {
        return mainThreadHandler;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
