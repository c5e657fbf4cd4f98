/*
 * Adds an untyped data field, so a caller must cast or convert it to read the address as text.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** Answer of getServiceAddress; data is the conversion service address. */
public class ServiceAddressBean extends BaseSocketBean {
    private Object data;

    public Object getData() {
        return data;
    }
}
