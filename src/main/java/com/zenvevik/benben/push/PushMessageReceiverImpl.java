/*
 * Receives push SDK callbacks and only logs them: a tapped notification logs its "ext" parameter,
 * and a new registration logs a fixed tag without the token.
 */
package com.zenvevik.benben.push;

import android.content.Context;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * 继承OpenClientPushMessageReceiver，实现相关抽象方法。
 */
public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        Log.i("devtrace", "onNotificationMessageClicked : " + upsNotificationMessage.getParams().get("ext"));
    }

    @Override
    public void onReceiveRegId(Context context, String token) {
        Log.i("devtrace", "onReceiveRegId");
    }
}
