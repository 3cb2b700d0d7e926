/** Stand-in for vivo push's OpenClientPushMessageReceiver: dispatches push broadcasts to callbacks. */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.push.model.UPSNotificationMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage message);

    public abstract void onReceiveRegId(Context context, String regId);

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra("method");
        if ("onNotificationMessageClicked".equals(method)) {
            Map<String, String> params = new HashMap<>();
            Bundle bundle = intent.getBundleExtra("params");
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    params.put(key, value == null ? null : String.valueOf(value));
                }
            }
            UPSNotificationMessage message = new UPSNotificationMessage();
            message.setParams(params);
            onNotificationMessageClicked(context, message);
        } else if ("onReceiveRegId".equals(method)) {
            onReceiveRegId(context, intent.getStringExtra("regId"));
        }
    }
}
