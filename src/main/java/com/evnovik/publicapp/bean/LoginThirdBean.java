/*
 * Mutable holder with a getter and setter per field and no validation; all four fields are
 * strings, id and type included, and each stays null until set.
 */
package com.evnovik.publicapp.bean;

/**
 * A third-party login's user: id, nickname, login type and avatar url.
 */
public class LoginThirdBean {

    private String id;
    private String nickname;
    /**
     * Free text; no set of allowed values is enforced here.
     */
    private String type;
    private String avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
