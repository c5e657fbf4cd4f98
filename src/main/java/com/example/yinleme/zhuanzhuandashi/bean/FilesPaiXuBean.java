/*
 * Mutable pair of label and order key for one popup entry. It is built either empty and filled
 * through the setters, or in one step through the two-argument constructor.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** An entry of the Files tab sort/status popups: shown name and order ("", "asc", "desc"). */
public class FilesPaiXuBean {
    private String name;
    private String dec;

    public FilesPaiXuBean() {
    }

    public FilesPaiXuBean(String name, String dec) {
        this.name = name;
        this.dec = dec;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDec() {
        return dec;
    }

    public void setDec(String dec) {
        this.dec = dec;
    }
}
