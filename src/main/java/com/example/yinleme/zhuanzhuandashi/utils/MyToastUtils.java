/*
 * Shows short, long or centred toasts through the application context. A null message, or no App
 * yet, shows nothing. A call from another thread is posted to the main looper and handled there by
 * the same method.
 */
package com.example.yinleme.zhuanzhuandashi.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.example.yinleme.zhuanzhuandashi.App;

/**
 * Toasts shown through the application context, so any caller (also non-UI classes and worker
 * threads) can use them.
 */
public class MyToastUtils {

    public static void showToast(String msg) {
        show(msg, Toast.LENGTH_SHORT, false);
    }

    public static void showLongToast(String msg) {
        show(msg, Toast.LENGTH_LONG, false);
    }

    public static void showToastCenter(String msg) {
        show(msg, Toast.LENGTH_SHORT, true);
    }

    private static void show(final String msg, final int duration, final boolean center) {
        if (msg == null || App.getApp() == null) {
            return;
        }
        // Toasts are made on the main thread here. Reposting to the main looper and calling show
        // again lets this check pass the second time.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(msg, duration, center);
                }
            });
            return;
        }
        Toast toast = Toast.makeText(App.getApp(), msg, duration);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
