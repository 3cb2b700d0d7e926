/*
 * Posts a system notification for an incoming chat message; tapping it opens the sender's chat
 * screen. A lazily created singleton holds the id of the user whose chat is open, set through
 * setChatUserId. createNotification skips messages from that user unless notifySelf is true. Each
 * sender gets a numeric id derived from their user id, used both as the notification id and as the
 * PendingIntent request code.
 */
package com.zenvevik.benben.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.zenvevik.benben.R;
import com.zenvevik.benben.ui.StartC2CChatActivity;
import com.ycbjie.notificationlib.NotificationUtils;

/**
 * Description : 消息通知
 */

public class MessageNotificationUtils {

    //当前聊天对象的消息是否也弹出通知
    public boolean notifySelf = false;
    /**
     * Created on the first getInstance call; synchronized, so concurrent first calls still create
     * only one instance.
     */
    private static MessageNotificationUtils instance;
    //当前正在聊天的用户
    private String chatUserId;

    public static synchronized MessageNotificationUtils getInstance() {
        if (instance == null) {
            instance = new MessageNotificationUtils();
        }
        return instance;
    }

    //创建通知弹窗
    public void createNotification(Context context, String userId, String title, String message) {
        //如果你已经启动这个聊天界面 , 不会有顶部通知,如果不是,直接提示!
        if (userId.equals(chatUserId)) {
            // A message from the open chat returns here with no notification. userId must not be
            // null, since equals is called on it.
            if (!notifySelf) {
                return;
            }
        }
        // userId must be two characters followed by a decimal integer within int range; "u_1024"
        // gives 1024. Any other form throws NumberFormatException before anything is posted.
        int notificationId = Integer.parseInt(userId.substring(2, userId.length()));
        Intent intent = new Intent(context, StartC2CChatActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", title);
        intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);//使栈中只有一个实例，防止重复启动Activity
        // The request code is the sender's notification id, so each sender's notification keeps
        // its own PendingIntent and opens that sender's chat.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context,notificationId, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationUtils build = new NotificationUtils(context);
        // Uses the system default notification sound and the same notificationId that served as
        // the request code.
        build.setContentIntent(mPendingIntent).setSound(Settings.System.DEFAULT_NOTIFICATION_URI).
                sendNotification(notificationId, title, message, R.drawable.icon);
    }

    /**
     * Passing null clears the open chat: userId.equals(null) is false, so every sender then
     * notifies.
     */
    public void setChatUserId(String chatUserId) {
        this.chatUserId = chatUserId;
    }
}
