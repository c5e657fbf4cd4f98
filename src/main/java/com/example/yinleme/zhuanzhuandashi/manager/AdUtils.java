/*
 * Answers build-flavour questions from two sources: the release channel string and the app's
 * package name. Both are lowercased and matched by substring. Each public check is a stateless
 * static call that rereads its source every time, so results follow App's current values.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.content.Context;

import com.example.yinleme.zhuanzhuandashi.App;

/**
 * Flavour checks. The release channel comes from App.getAppChannel(); the "majia" (sister app)
 * checks read the package name. With the default channel "other" and this app's own package
 * every check is false.
 */
public class AdUtils {

    /**
     * Turns a missing App or channel into an empty string, so contains() never sees null.
     * Lowercasing lets "HuaWei" match "huawei".
     */
    private static String channel() {
        App app = App.getApp();
        String c = app == null ? null : app.getAppChannel();
        return c == null ? "" : c.toLowerCase();
    }

    /**
     * Matches by substring, so a channel "huawei_store" counts as HuaWei. The Chinese names are
     * unchanged by lowercasing and match as written.
     */
    private static boolean channelIs(String... names) {
        String c = channel();
        for (String n : names) {
            if (c.contains(n)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null context falls back to the App instance, and when both are null the answer is false.
     */
    private static boolean packageHas(Context context, String part) {
        Context c = context != null ? context : App.getApp();
        return c != null && c.getPackageName().toLowerCase().contains(part);
    }

    /** Ad-placement (paid traffic) channels. */
    public static boolean isTouFangChannel(Context context) {
        // The context argument is not read; only the channel decides.
        return channelIs("toufang", "投放");
    }

    public static boolean isHuaWeiChannel() {
        return channelIs("huawei", "华为");
    }

    public static boolean isYingYongBaoChannel() {
        return channelIs("yingyongbao", "应用宝");
    }

    public static boolean isViVoChannel() {
        return channelIs("vivo");
    }

    /** The store-review build ("test" channel). */
    public static boolean checkTestData() {
        // Unlike the other channel checks, this is an exact match after lowercasing: "TEST"
        // matches, "test2" does not.
        return "test".equals(channel());
    }

    public static boolean isPDFMaJia(Context context) {
        return packageHas(context, "pdf");
    }

    public static boolean isCADMaJia(Context context) {
        return packageHas(context, "cad");
    }

    public static boolean isImageGeShiMaJia(Context context) {
        return packageHas(context, "imagegeshi");
    }

    public static boolean isPhoneImageGeShiMaJia(Context context) {
        return packageHas(context, "phoneimage");
    }

    public static boolean isTuPianGeShi() {
        return packageHas(null, "tupiangeshi");
    }

    public static boolean isMaJia() {
        // Passes null contexts, so every package check here resolves through App.getApp().
        return isPDFMaJia(null) || isCADMaJia(null) || isImageGeShiMaJia(null)
                || isPhoneImageGeShiMaJia(null) || isTuPianGeShi();
    }

    /** A file record made on the phone (source "local") rather than by the server. */
    public static boolean isLocal(String server) {
        // Calls equals on the constant, so a null server returns false instead of throwing.
        return "local".equals(server);
    }
}
