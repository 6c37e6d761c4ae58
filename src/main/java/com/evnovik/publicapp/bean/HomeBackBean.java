/*
 * Wraps one forBidden string, set by the constructor and readable or replaceable later through its
 * getter and setter.
 */
package com.evnovik.publicapp.bean;

public class HomeBackBean {
    public HomeBackBean(String forBidden) {
        this.forBidden=forBidden;
    }

    private String forBidden;

    public String getForBidden() {
        return forBidden;
    }

    public void setForBidden(String forBidden) {
        this.forBidden = forBidden;
    }
}
