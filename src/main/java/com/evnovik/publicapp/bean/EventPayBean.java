package com.evnovik.publicapp.bean;

/**
 * Posted when a payment finishes; success tells whether it went through.
 */
public class EventPayBean {

    private boolean success;

    public EventPayBean(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
