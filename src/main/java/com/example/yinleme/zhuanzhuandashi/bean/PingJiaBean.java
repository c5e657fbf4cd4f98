/*
 * Mutable holder for one review row with a setter for every field. url is an int, so an unset row
 * holds 0, which is not a valid resource id.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** A review row on the membership screen; url is a drawable resource id. */
public class PingJiaBean {
    private String name;
    private String tag;
    private String content;
    private int url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUrl() {
        return url;
    }

    public void setUrl(int url) {
        this.url = url;
    }
}
