package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMManager;

/** Stand-in for Tencent TUIKit's TUIKit: keeps the app context and starts the IM stand-in. */
public class TUIKit {
    private static Context sAppContext;

    private TUIKit() {
    }

    public static void init(Context context, int sdkAppID) {
        Context app = context.getApplicationContext();
        sAppContext = app != null ? app : context;
        V2TIMManager.getInstance().initSDK(context, sdkAppID);
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
