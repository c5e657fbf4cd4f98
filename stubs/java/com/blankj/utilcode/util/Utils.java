// Stand-in for AndroidUtilCode's Utils (only 1.30.x, which needs AndroidX, is served here): only the
// members this app calls, written from its callers. Holds the Application for the other util
// stand-ins; App.onCreate calls init.
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {

    private static Application app;

    private Utils() {
    }

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        // This throws when init was not called, whereas AndroidUtilCode's Utils first tries to
        // find the Application by reflection.
        if (app == null) {
            throw new IllegalStateException("Utils.init(Application) has not been called");
        }
        return app;
    }
}
