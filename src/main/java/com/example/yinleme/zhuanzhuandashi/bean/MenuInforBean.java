/*
 * Mutable label/type pair for one tool tile, built through the two-argument constructor or the
 * empty one plus setters. No field is checked, so null or duplicate types are accepted.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** A Home tool tile: shown name and tool type. */
public class MenuInforBean {
    private String name;
    private String type;

    public MenuInforBean() {
    }

    public MenuInforBean(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
