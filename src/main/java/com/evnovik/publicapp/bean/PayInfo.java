/*
 * Mutable holder for the pay answer: rescode and resmes at the top, and data holding a Pay with
 * one block per channel, an AliPay with its request string and a WeiXinPay with the parameters of
 * a WeChat app payment. Which block is filled is not checked here; a caller reads the one for its
 * channel and must handle null at each level. All classes are getters and setters only.
 */
package com.evnovik.publicapp.bean;

/**
 * The server's answer to a pay request: result code, message and pay data.
 */
public class PayInfo {

    /**
     * Stays 0 when never set, so a real 0 and a missing code look the same.
     */
    private int rescode;
    private String resmes;
    private Pay data;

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

    public Pay getData() {
        return data;
    }

    public void setData(Pay data) {
        this.data = data;
    }

    /**
     * Pay data for Alipay and WeChat.
     */
    public static class Pay {

        /**
         * Either field may be null; nothing requires both, or exactly one, to be set.
         */
        private AliPay alipay;
        private WeiXinPay wx;

        public AliPay getAlipay() {
            return alipay;
        }

        public void setAlipay(AliPay alipay) {
            this.alipay = alipay;
        }

        public WeiXinPay getWx() {
            return wx;
        }

        public void setWx(WeiXinPay wx) {
            this.wx = wx;
        }

        /**
         * Alipay's order string.
         */
        public static class AliPay {

            /**
             * Kept as one string, with no parsing or checks here.
             */
            private String request;

            public String getRequest() {
                return request;
            }

            public void setRequest(String request) {
                this.request = request;
            }
        }

        /**
         * The fields of a WeChat pay request.
         */
        public static class WeiXinPay {

            /**
             * All seven fields are strings, timestamp included, so no number conversion happens in
             * this class.
             */
            private String appid;
            private String partnerid;
            private String prepayid;
            private String noncestr;
            private String timestamp;
            /**
             * package is a reserved word in Java and cannot serve as a field name, so the value is
             * held under this name.
             */
            private String packageValue;
            private String sign;

            public String getAppid() {
                return appid;
            }

            public void setAppid(String appid) {
                this.appid = appid;
            }

            public String getPartnerid() {
                return partnerid;
            }

            public void setPartnerid(String partnerid) {
                this.partnerid = partnerid;
            }

            public String getPrepayid() {
                return prepayid;
            }

            public void setPrepayid(String prepayid) {
                this.prepayid = prepayid;
            }

            public String getNoncestr() {
                return noncestr;
            }

            public void setNoncestr(String noncestr) {
                this.noncestr = noncestr;
            }

            public String getTimestamp() {
                return timestamp;
            }

            public void setTimestamp(String timestamp) {
                this.timestamp = timestamp;
            }

            public String getPackageValue() {
                return packageValue;
            }

            public void setPackageValue(String packageValue) {
                this.packageValue = packageValue;
            }

            public String getSign() {
                return sign;
            }

            public void setSign(String sign) {
                this.sign = sign;
            }
        }
    }
}
