/*
 * Singleton access to the app's default SharedPreferences, with key constants for stored settings.
 * Only the image key has a getter and a setter. Other keys must be read and written elsewhere.
 */
package com.evnovik.publicapp.custom.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evnovik.publicapp.XmApplication;

/**
 * sharedpreferences helper
 *
 */

public class PreferenceUtil {

    // local host url
    public static final String LOCAL_HOST_URL = "local_host_url";
    /**
     * Created eagerly when the class loads, so XmApplication.getInstance() must already return the
     * application by the first use.
     */
    private static final PreferenceUtil instance = new PreferenceUtil();
    private SharedPreferences sp;
    public static final String KEY_SHOW_GUIDE = "show_guide";
    public static final String KEY_SEARCH_LIST = "search_list";
    public static final String KEY_SP_IMG = "sp_img";
    public static final String KEY_SP_PROMPT_NOTWIFI_PLAY = "sp_notwifi_play";
    public static final String KEY_SP_MUSIC_MODE = "sp_musci_mode";
    public static final String KEY_SP_PUSH = "sp_push";
    public static final String KEY_SP_VERSION = "sp_version_code";

    private PreferenceUtil() {
        sp = PreferenceManager.getDefaultSharedPreferences(XmApplication.getInstance().getApplicationContext());
    }

    public static PreferenceUtil getPreferenceUtil() {
        return instance;
    }

    public String getSPImg() {
        // Returns null when no image value has been saved.
        return sp.getString(KEY_SP_IMG, null);
    }

    public void setSPImg(String img) {
        // commit writes to disk synchronously on the calling thread, and its boolean result is
        // ignored.
        sp.edit().putString(KEY_SP_IMG, img).commit();
    }
}
