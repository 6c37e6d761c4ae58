/**
 * Stand-in for the Umeng share SDK's ShareAction (not available here). It keeps what it was given;
 * share() calls onStart(platform) then, by default, onError (platform app not installed).
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;

import java.util.EnumMap;
import java.util.Map;

public class ShareAction {
    private static final Map<SHARE_MEDIA, Boolean> ANSWERS = new EnumMap<>(SHARE_MEDIA.class);
    private static ShareAction last;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String text;
    private UMWeb web;
    private UMusic music;

    public ShareAction(Activity activity) {
    }

    /** Test hook: share() to this platform answers onResult (true) or onError (false). */
    public static synchronized void setAnswer(SHARE_MEDIA platform, boolean success) {
        ANSWERS.put(platform, success);
    }

    /** Test hook: share() to this platform answers onCancel. */
    public static synchronized void setCancel(SHARE_MEDIA platform) {
        ANSWERS.put(platform, null);
    }

    /** Test hook: default answers (onError, not installed) for every platform, and forget getLast(). */
    public static synchronized void reset() {
        ANSWERS.clear();
        last = null;
    }

    /** Test hook: the last ShareAction whose share() was called, or null. */
    public static synchronized ShareAction getLast() {
        return last;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMusic music) {
        this.music = music;
        return this;
    }

    public void share() {
        boolean set;
        Boolean success;
        synchronized (ShareAction.class) {
            last = this;
            set = ANSWERS.containsKey(platform);
            success = ANSWERS.get(platform);
        }
        if (listener == null || platform == null) {
            return;
        }
        listener.onStart(platform);
        if (!set) {
            listener.onError(platform, new Throwable(platform + " 未安装"));
        } else if (success == null) {
            listener.onCancel(platform);
        } else if (success) {
            listener.onResult(platform);
        } else {
            listener.onError(platform, new Throwable(platform + " 分享失败"));
        }
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public String getText() {
        return text;
    }

    public UMWeb getWeb() {
        return web;
    }

    public UMusic getMusic() {
        return music;
    }
}
