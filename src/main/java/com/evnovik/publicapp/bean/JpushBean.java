package com.evnovik.publicapp.bean;

/**
 * Carries a push's type, handed on to the page.
 */
public class JpushBean {

    private int type;

    public JpushBean(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
