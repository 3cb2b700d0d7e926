/** Stand-in for XUtil's entry class: holds the application context for the other helpers. */
package com.xuexiang.xutil;

import android.app.Application;
import android.content.Context;

public class XUtil {
    private static Context context;

    public static void init(Application application) {
        context = application.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("call XUtil.init(application) first");
        }
        return context;
    }
}
