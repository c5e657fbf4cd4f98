/*
 * Adds an int data field that stays 0 when the answer has no data.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** Answer of getCount: data is the number of conversions counted. */
public class FileCountBean extends BaseSocketBean {
    private int data;

    public int getData() {
        return data;
    }
}
