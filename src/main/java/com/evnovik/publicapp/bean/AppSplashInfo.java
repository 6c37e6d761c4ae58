/*
 * Mutable holder for the splash answer, nested three deep: the outer object carries rescode,
 * resmes and a DataBeanX, whose own data field is the list of DataBean entries. Reaching an entry
 * takes getData().getData().get(i), and each step can be null when that part was never set, so
 * callers must check both levels and the list size. No class here holds any logic beyond getters
 * and setters.
 */
package com.evnovik.publicapp.bean;

import java.util.List;

/**
 * The splash config from the server: result code, message and entries.
 */
public class AppSplashInfo {

    /**
     * Result code as an int; when never set it stays 0, so a real 0 and a missing code look the
     * same.
     */
    private int rescode;
    private String resmes;
    /**
     * Null until set; the entry list sits one level further down inside it.
     */
    private DataBeanX data;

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

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    /**
     * Holds the list of splash entries.
     */
    public static class DataBeanX {

        /**
         * Null until set and not copied by the setter, so the caller's own list is the one stored
         * and later changes to it show through.
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * One splash entry.
         */
        public static class DataBean {

            /**
             * Every field of an entry is a String, including those that look numeric or like
             * flags, so any comparison or parsing is left to the caller.
             */
            private String type;
            private String dataid;
            private String title;
            private String wapurl;
            private String splash;
            private String ad;
            private String ad_con;
            private String img;
            private String img_tg;
            private String pass;
            /**
             * Plain text, not a number or date type; no format is enforced here.
             */
            private String pass_time;
            private String pass_info;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getDataid() {
                return dataid;
            }

            public void setDataid(String dataid) {
                this.dataid = dataid;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getWapurl() {
                return wapurl;
            }

            public void setWapurl(String wapurl) {
                this.wapurl = wapurl;
            }

            public String getSplash() {
                return splash;
            }

            public void setSplash(String splash) {
                this.splash = splash;
            }

            public String getAd() {
                return ad;
            }

            public void setAd(String ad) {
                this.ad = ad;
            }

            public String getAd_con() {
                return ad_con;
            }

            public void setAd_con(String ad_con) {
                this.ad_con = ad_con;
            }

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getImg_tg() {
                return img_tg;
            }

            public void setImg_tg(String img_tg) {
                this.img_tg = img_tg;
            }

            public String getPass() {
                return pass;
            }

            public void setPass(String pass) {
                this.pass = pass;
            }

            public String getPass_time() {
                return pass_time;
            }

            public void setPass_time(String pass_time) {
                this.pass_time = pass_time;
            }

            public String getPass_info() {
                return pass_info;
            }

            public void setPass_info(String pass_info) {
                this.pass_info = pass_info;
            }
        }
    }
}
