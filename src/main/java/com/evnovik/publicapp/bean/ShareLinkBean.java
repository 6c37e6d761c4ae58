package com.evnovik.publicapp.bean;

/**
 * Posted when a share finishes; success tells whether it went through.
 */
public class ShareLinkBean {

    private boolean success;

    public ShareLinkBean(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
