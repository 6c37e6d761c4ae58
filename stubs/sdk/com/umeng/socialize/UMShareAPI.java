/**
 * Stand-in for the Umeng share SDK's sign-in API (not available here). No platform app is
 * installed, so doOauthVerify/getPlatformInfo call onStart then onError, unless a test set an answer.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final Map<SHARE_MEDIA, Map<String, String>> ANSWERS = new EnumMap<>(SHARE_MEDIA.class);
    private static final Map<String, String> CANCEL = new HashMap<>();
    private static UMShareAPI instance;
    private UMShareConfig config;

    private UMShareAPI() {
    }

    /** Test hook: doOauthVerify answers onComplete(platform, 0, userData), getPlatformInfo onComplete(platform, 2, userData). */
    public static synchronized void setAnswer(SHARE_MEDIA platform, Map<String, String> userData) {
        ANSWERS.put(platform, new HashMap<>(userData));
    }

    /** Test hook: doOauthVerify/getPlatformInfo for this platform answer onCancel(platform, action). */
    public static synchronized void setCancel(SHARE_MEDIA platform) {
        ANSWERS.put(platform, CANCEL);
    }

    /** Test hook: back to the default answer (onError, platform app not installed) for every platform. */
    public static synchronized void reset() {
        ANSWERS.clear();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, 0, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, 2, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
        synchronized (UMShareAPI.class) {
            instance = null;
        }
    }

    private static void answer(SHARE_MEDIA platform, int action, UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        Map<String, String> data;
        synchronized (UMShareAPI.class) {
            data = ANSWERS.get(platform);
        }
        listener.onStart(platform);
        if (data == CANCEL) {
            listener.onCancel(platform, action);
        } else if (data != null) {
            listener.onComplete(platform, action, new HashMap<>(data));
        } else {
            listener.onError(platform, action, new Throwable(platform + " 未安装"));
        }
    }
}
