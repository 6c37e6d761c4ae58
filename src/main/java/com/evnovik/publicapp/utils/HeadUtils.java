/*
 * Builds the identity headers and the encrypted parameter wrapper that network requests carry, and
 * applies the app's display language. A single instance, created lazily through getHeadUtils,
 * fills the static fields once in its constructor: device id, pid, phone model, version code and
 * the MD5 key. The first-launch flag is read right after the instance is built. GenerateHeaders
 * and encryptParams then reuse these values on every request. GenerateHeaders and
 * changeAppLanguage both read the "lang" preference, and changeAppLanguage writes the applied
 * language code back to it, which changes the lang header sent afterwards.
 */
package com.evnovik.publicapp.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.evnovik.publicapp.XmApplication;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.orhanobut.logger.Logger;

import java.util.Locale;

public class HeadUtils {

    /**
     * 平台ID
     */
    private static String pid = "";
    /**
     * 设备唯一id
     */
    private static String did = "";
    /**
     * 手机型号
     */
    private static String mod = "";
    /**
     * 版本id
     */
    private static String versionid = "1500";
    /**
     * did + 固定字符串 的MD5
     */
    private static String key = "";
    /**
     * Read from the app's version in the constructor; unlike the other fields it has no getter and
     * goes straight into the headers.
     */
    private static String versioncode;
    /**
     * 生成key用的固定字符串
     */
    public static final String keyStroe = "hualu_app_2015";
    /**
     * 语言
     */
    public String sta;
    /**
     * Set by getHeadUtils after the constructor runs, and stays the same for the rest of the
     * process.
     */
    public static boolean user_first;

    /**
     * Volatile, so the double-checked locking in getHeadUtils never hands out a half-built
     * instance.
     */
    private static volatile HeadUtils mHeadUtils;

    private HeadUtils() {
        did = generateDiD();
        pid = getChannelPid();
        mod = Build.MODEL;
        versioncode = Utils.getVersion(XmApplication.getInstance());

        // Depends on did, so it must come after generateDiD; it is computed once, so later changes
        // to onlyId do not change did or key.
        key = Utils.getMD5(did + keyStroe);

        // Read here with no default; GenerateHeaders reads the preference again on each call, so
        // this value is soon replaced.
        sta = SPUtils.getInstance("lang").getString("lang");
    }

    public static HeadUtils getHeadUtils() {
        if (mHeadUtils == null)
            synchronized (HeadUtils.class) {
                if (mHeadUtils == null) {
                    mHeadUtils = new HeadUtils();

                    // The flag defaults to true when absent, and it is then committed as false, so
                    // only the first process after install sees true, and that process keeps true
                    // for all its requests.
                    SharedPreferences setting = XmApplication.getInstance()
                            .getSharedPreferences("PublicAppFirst",
                                    Activity.MODE_PRIVATE);
                    user_first = setting.getBoolean("FIRST", true);

                    if (user_first) {
                        setting.edit().putBoolean("FIRST", false).commit();// 标记为已经安装
                    }

                }
            }
        return mHeadUtils;
    }

    private String generateDiD() {
        String uid = "";
        // With no onlyId, every device gets the same fixed fifteen-digit did, and so the same key.
        if (StringUtils.isEmpty(XmApplication.getInstance().onlyId)) {
            uid = "123456789123456";
        } else {
            uid = XmApplication.getInstance().onlyId;
        }
        return uid;
    }

    public String getVersionid() {
        return versionid;
    }

    public String getMod() {
        return mod;
    }

    public String getDid() {
        return did;
    }

    public String getKey() {
        return key;
    }

    public String getPid() {
        return pid;
    }

    public HttpParams encryptParams(HttpParams params) {
        // Adds the token entry to the caller's own params object before it is serialised.
        params.put("token", "app");
        // Every '[' and ']' is removed from the serialised text before DES2 encrypts it.
        String request = params.toString();
        if (request.contains("[")) {
            request = request.replace("[", "");
        }

        if (request.contains("]")) {
            request = request.replace("]", "");
        }
        String desRequest = DES2.encrypt(request);
        // The result holds only one field, "request", carrying the encrypted text.
        HttpParams encryptedParams = new HttpParams();
        encryptedParams.put("request", desRequest);
        return encryptedParams;
    }

    // 网络头部文件
    public HttpHeaders GenerateHeaders() {
        // Headers are built fresh on each call, so "time" is the millisecond clock at the moment
        // the request is made.
        HttpHeaders headers = new HttpHeaders();
        headers.put("pid", getChannelPid());
        headers.put("versionid", getVersionid());
        headers.put("versioncode", versioncode);
        headers.put("mod", getMod());
        headers.put("did", getDid());
        headers.put("key", getKey());
        headers.put("time",
                String.valueOf(System.currentTimeMillis()));
        headers.put("Uid", "225");
        String packagename = XmApplication.getInstance().getApplicationInfo().packageName;
        String appname = XmApplication.getAppName(XmApplication.getInstance());
        headers.put("packagename", packagename);
        headers.put("appname", appname);

        if (user_first) {
            headers.put("install", "true");
        } else {
            headers.put("install", "false");
        }

        // "en" sends lang=en, "auto" derives it from the system locales, and any other value, such
        // as "zh", sends no lang header.
        sta = SPUtils.getInstance("lang").getString("lang").trim();

        if (!StringUtils.isEmpty(sta) && sta.equals("en")){
            headers.put("lang", "en");
        }else if (!StringUtils.isEmpty(sta) && sta.equals("auto")){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Because && binds before ||, the first system locale is used when the list has
                // one entry or when that locale has a non-empty country; otherwise the second
                // entry is used. For example, with [zh without a country, en_US] the size is 2 and
                // the country is "", so index 1 ("en") is chosen and lang=en is sent.
                if (LocaleList.getDefault().size() == 1 || !LocaleList.getDefault().get(0).getCountry().equals("") && LocaleList.getDefault().get(0).getCountry() != null){
                    if (!LocaleList.getDefault().get(0).getLanguage().equals("zh")){
                        headers.put("lang", "en");
                    }
                }else {
                    if (!LocaleList.getDefault().get(1).getLanguage().equals("zh")){
                        headers.put("lang", "en");
                    }
                }
            }else {
                if (!Locale.getDefault().getLanguage().equals("zh")){
                    headers.put("lang", "en");
                }
            }
        }

        return headers;
    }

    /**
     * 默认的pid = 6
     */
    private String getChannelPid() {
        // Always "6", and it overwrites the static pid on each call.
        pid = "6";
        return pid;
    }

    public String changeAppLanguage() {
        // Defaults to "auto" when unset, unlike the constructor's read.
        String sta = SPUtils.getInstance("lang").getString("lang", "auto");
        Logger.e(" >sta> " + sta);
        Locale myLocale = new Locale(sta);

        Locale enLocale = new Locale("en");

        Resources res = XmApplication.getInstance().getResources();
        // 应用用户选择语言
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        Logger.e("TAG----baseActivtysta = "+sta+", local = " + conf.locale.getLanguage());
        if (TextUtils.equals("auto",sta)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Uses the same locale-selection rule as GenerateHeaders, but a "zh" choice keeps
                // that system locale together with its country, while any other language maps to a
                // bare "en" locale.
                if (LocaleList.getDefault().size() == 1 || !LocaleList.getDefault().get(0).getCountry().equals("") && LocaleList.getDefault().get(0).getCountry() != null) {
                    if (!LocaleList.getDefault().get(0).getLanguage().equals("zh")) {
                        conf.locale = enLocale;
                    } else {
                        conf.locale = LocaleList.getDefault().get(0);
                    }
                    Logger.e("zzzzzzz==000==" + LocaleList.getDefault().get(0).getLanguage());
                }else {
                    if (!LocaleList.getDefault().get(1).getLanguage().equals("zh")) {
                        conf.locale = enLocale;
                    } else {
                        conf.locale = LocaleList.getDefault().get(1);
                    }
                    Logger.e("zzzzzzz==111==" + LocaleList.getDefault().get(1).getLanguage());
                }
            } else {
                if (!Locale.getDefault().getLanguage().equals("zh")) {
                    conf.locale = enLocale;
                } else {
                    conf.locale = Locale.getDefault();
                }
            }
        }else {
            // Any stored code other than "auto" is applied as a language-only locale.
            conf.locale = myLocale;
        }
        res.updateConfiguration(conf, dm);
        Locale locale = conf.locale;
        Logger.e(locale.getLanguage() + "-" + locale.getCountry());

        // Stores only the language code, such as "en" or "zh". Once this runs, the "auto" branches
        // here and in GenerateHeaders are no longer taken until something stores "auto" again.
        SPUtils.getInstance("lang").put("lang", locale.getLanguage());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            LocaleList localeList = LocaleList.getDefault();
            for (int i = 0; i < localeList.size(); i++) {
                Logger.e(i + " >3> " + localeList.get(i).getLanguage() + "-" + localeList.get(i).getCountry());
            }
        }

        return locale.getLanguage();
    }
}
