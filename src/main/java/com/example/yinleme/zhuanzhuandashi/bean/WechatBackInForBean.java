/*
 * Read-only holder for the seven pay parameters of an order, filled by deserialization and exposed
 * only through getters.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import com.google.gson.annotations.SerializedName;

/** WeChat pay parameters of an order. */
public class WechatBackInForBean {
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * package is a Java keyword and cannot name a field, so the annotation maps that JSON key onto
     * mPackage. Without the annotation the field stays null.
     */
    @SerializedName("package")
    private String mPackage;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getMPackage() {
        return mPackage;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
