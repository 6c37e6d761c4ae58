/*
 * Holds a response with a numeric result code, a result message and an AppInfoEntity payload, each
 * read and written through plain getters and setters with no checks.
 */
package com.evnovik.publicapp.bean;

public class AppInfoModel {

    private int rescode;
    private String resmes;
    private AppInfoEntity data;

    public int getRescode() {
        return rescode;
    }

    public void setRescode(int rescode) {
        this.rescode = rescode;
    }

    public String getResmes() {
        return resmes;
    }

    public void setResmes(String resmes) {
        this.resmes = resmes;
    }

    public AppInfoEntity getData() {
        return data;
    }

    public void setData(AppInfoEntity data) {
        this.data = data;
    }
}
