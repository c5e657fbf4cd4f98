/*
 * Immutable message holding one type string, set once in the constructor.
 */
package com.example.yinleme.zhuanzhuandashi.event;

/** Asks the order list to refresh ("pay"). */
public class OrderRecordEvent {
    private final String type;

    public OrderRecordEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
