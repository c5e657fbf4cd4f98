/*
 * Extends the code/msg envelope with an untyped data field that callers must cast to the shape
 * they expect.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** Answer of buyPack; data is the WeChat parameters as a JSON string or the Alipay order string. */
public class BuyPackBean extends BaseSocketBean {
    private Object data;

    public Object getData() {
        return data;
    }
}
