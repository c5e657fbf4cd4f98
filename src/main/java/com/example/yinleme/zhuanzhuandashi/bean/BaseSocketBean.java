/*
 * Shared envelope that the answer beans extend, so every answer carries the code and msg fields
 * filled by name from the JSON.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** Plain server answer: a code (1 = success) and a message. */
public class BaseSocketBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
