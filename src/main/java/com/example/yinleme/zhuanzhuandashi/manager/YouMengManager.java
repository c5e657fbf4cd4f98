/*
 * Sends named analytics events through MobclickAgent from a lazily created singleton, each event
 * carrying the function type as its label.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Umeng analytics events.
 */
public class YouMengManager {
    private static YouMengManager instance;

    public static synchronized YouMengManager getInstance() {
        if (instance == null) {
            instance = new YouMengManager();
        }
        return instance;
    }

    /** The membership hint was shown for the function type. */
    public void sendVipHint(Context context, String type) {
        if (context != null) {
            // A null context skips the event. A null type is still sent, as the text "null",
            // because of String.valueOf.
            MobclickAgent.onEvent(context, "vip_hint", String.valueOf(type));
        }
    }

    /** A file was opened in the function type. */
    public void sendFileDetails(Context context, String type) {
        if (context != null) {
            MobclickAgent.onEvent(context, "file_details", String.valueOf(type));
        }
    }
}
