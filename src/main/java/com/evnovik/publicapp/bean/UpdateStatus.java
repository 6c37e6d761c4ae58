/*
 * Wraps one downing flag, set by the constructor and later readable or changeable through its
 * getter and setter.
 */
package com.evnovik.publicapp.bean;

public class UpdateStatus {

    public UpdateStatus(boolean mDowning){
        this.downing = mDowning;
    }
    private boolean downing;

    public boolean isDowning() {
        return downing;
    }

    public void setDowning(boolean downing) {
        this.downing = downing;
    }
}
