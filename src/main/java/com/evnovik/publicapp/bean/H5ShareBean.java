/*
 * Mutable holder with one getter and setter per field and no checks; every field is a String and
 * stays null until set.
 */
package com.evnovik.publicapp.bean;

/**
 * What the page asks to share: title, content, image url and link.
 */
public class H5ShareBean {

    private String title;
    private String content;
    private String img;
    /**
     * Nothing here checks that url or img is a well-formed link.
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
