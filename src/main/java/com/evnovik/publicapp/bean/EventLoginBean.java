/*
 * Carries a success flag together with a LoginThirdBean; the bean field is public and set only by
 * the constructor, while the flag also has a setter.
 */
package com.evnovik.publicapp.bean;

public class EventLoginBean {

    public LoginThirdBean mLoginThirdBean;
    private boolean success;

    public EventLoginBean(boolean success,LoginThirdBean loginThirdBean) {
        this.success=success;
        this.mLoginThirdBean=loginThirdBean;
    }



    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
