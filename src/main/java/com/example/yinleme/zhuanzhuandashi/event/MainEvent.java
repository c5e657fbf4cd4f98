/*
 * Immutable record of a finished purchase: event type, amount, payment method, goods id, goods
 * name and goods count. All six values are fixed in the constructor and only read back through
 * getters. money stays a string, so the receiver must parse it; goodsNumber is the only numeric
 * field.
 */
package com.example.yinleme.zhuanzhuandashi.event;

/** Posted after a payment ("updata") with what was bought. */
public class MainEvent {
    private final String type;
    private final String money;
    private final String payType;
    private final String goodsId;
    private final String goodsName;
    private final int goodsNumber;

    public MainEvent(String type, String money, String payType, String goodsId, String goodsName, int goodsNumber) {
        this.type = type;
        this.money = money;
        this.payType = payType;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsNumber = goodsNumber;
    }

    public String getType() {
        return type;
    }

    public String getMoney() {
        return money;
    }

    public String getPayType() {
        return payType;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getGoodsNumber() {
        return goodsNumber;
    }
}
