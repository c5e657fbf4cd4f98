/*
 * Pairs the key of a converted file with its type and its path on the device. The empty
 * constructor leaves every field null, and file_key has no setter, so the key comes only from the
 * three-argument constructor or deserialization.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** A result saved on the device only (local history). */
public class LocalFileBean {
    private String file_key;
    private String type;
    private String path;

    public LocalFileBean() {
    }

    public LocalFileBean(String file_key, String type, String path) {
        this.file_key = file_key;
        this.type = type;
        this.path = path;
    }

    public String getFile_key() {
        return file_key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
