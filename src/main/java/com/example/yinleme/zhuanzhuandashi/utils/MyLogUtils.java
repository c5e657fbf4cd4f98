/*
 * Sends debug messages to logcat; a null tag becomes "MyLogUtils" and a null message becomes the
 * text "null".
 */
package com.example.yinleme.zhuanzhuandashi.utils;

import android.util.Log;

/**
 * Log helpers; everything goes to logcat.
 */
public class MyLogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag == null ? "MyLogUtils" : tag, String.valueOf(msg));
    }

    public static void testLog(String msg) {
        Log.d("testLog", String.valueOf(msg));
    }
}
