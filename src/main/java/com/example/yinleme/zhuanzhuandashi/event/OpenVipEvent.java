/*
 * Immutable one-field message whose type string is fixed in the constructor and read back through
 * its getter.
 */
package com.example.yinleme.zhuanzhuandashi.event;

/** Membership screen: "login" (go on buying after sign-in) or "exit" (close). */
public class OpenVipEvent {
    private final String type;

    public OpenVipEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
