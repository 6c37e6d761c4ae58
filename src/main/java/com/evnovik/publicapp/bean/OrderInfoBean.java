package com.evnovik.publicapp.bean;

/**
 * An order sent by the page: id, pay type, user id and the url to ask for pay data.
 */
public class OrderInfoBean {

    private String id;
    private int pay_type;
    private String user_id;
    private String pay_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPay_url() {
        return pay_url;
    }

    public void setPay_url(String pay_url) {
        this.pay_url = pay_url;
    }
}
