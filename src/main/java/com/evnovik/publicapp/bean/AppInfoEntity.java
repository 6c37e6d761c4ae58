/*
 * Mutable holder with a getter and setter per field and no logic; forbidden and versioncode are
 * strings and needupdate an int, and how each is read is left to callers.
 */
package com.evnovik.publicapp.bean;

/**
 * The app's update info: forbidden flag, newest version code, update flag and apk url.
 */
public class AppInfoEntity {

    private String forbidden;
    private String versioncode;
    /**
     * Stays 0 when never set, like any int field.
     */
    private int needupdate;
    private String url;

    public String getForbidden() {
        return forbidden;
    }

    public void setForbidden(String forbidden) {
        this.forbidden = forbidden;
    }

    public String getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }

    public int getNeedupdate() {
        return needupdate;
    }

    public void setNeedupdate(int needupdate) {
        this.needupdate = needupdate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
