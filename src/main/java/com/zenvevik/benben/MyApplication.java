/*
 * Runs once per process: it sets up Hawk storage, XUtil and TUIKit with ConfigInfo.APP_ID, then
 * adds a single IM listener that stays in place for the application's lifetime.
 */
package com.zenvevik.benben;

import android.app.Application;

import com.orhanobut.hawk.Hawk;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.xuexiang.xutil.XUtil;
import com.zenvevik.benben.config.ConfigInfo;
import com.zenvevik.benben.utils.MessageNotificationUtils;

/**
 * Starts the libraries the screens use, and turns each incoming one-to-one text into a notification.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Hawk has to be initialised before any screen reads the stored "userInfo" entry.
        Hawk.init(this).build();
        XUtil.init(this);
        TUIKit.init(this, ConfigInfo.APP_ID);
        // The listener is never removed, so every one-to-one text reaches it whichever screen is
        // open. MessageNotificationUtils decides whether a notification is actually shown.
        V2TIMManager.getInstance().addSimpleMsgListener(new V2TIMSimpleMsgListener() {
            @Override
            public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
                MessageNotificationUtils.getInstance().createNotification(MyApplication.this,
                        sender.getUserID(), sender.getNickName(), text);
            }
        });
    }
}
