/*
 * Immutable message holding a type string and a name, both fixed in the constructor. Because type
 * is compared as text, a misspelled type falls through to the logout case.
 */
package com.example.yinleme.zhuanzhuandashi.event;

/** My tab refresh: "login", "updata", "updataInfor", "pay" (name = package bought); any other type is a logout. */
public class MyEvent {
    private final String type;
    private final String name;

    public MyEvent(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
