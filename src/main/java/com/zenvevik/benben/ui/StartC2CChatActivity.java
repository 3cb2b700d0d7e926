/*
 * Opens a one-to-one chat whose user id and name come from the launching intent's "userId" and
 * "userName" extras, and keeps the shared MessageNotificationUtils singleton aware of which user's
 * chat is open. The screen listener switches that singleton's notifySelf flag as the screen turns
 * off or is unlocked. onNewIntent retargets the same layout when the activity is reused, and
 * onDestroy resets both the flag and the stored user id.
 */
package com.zenvevik.benben.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvevik.benben.R;
import com.zenvevik.benben.utils.MessageNotificationUtils;
import com.zenvevik.benben.utils.ScreenListener;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

public class StartC2CChatActivity extends AppCompatActivity {
    private ChatLayout chatLayout;
    private ScreenListener screenListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_c2_cchat);
        // Also opened by a notification's intent, which does not pass through start(...).
        MessageNotificationUtils.getInstance().setChatUserId(getChatUserId());
        initView();
        initScreenListener();
    }

    /**
     * notifySelf becomes true when the screen turns off and false once the user unlocks; turning
     * the screen on without unlocking leaves it unchanged.
     */
    private void initScreenListener() {
        screenListener = new ScreenListener(this);
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Log.i("ScreenMonitor", "onScreenOn");
            }

            @Override
            public void onScreenOff() {
                Log.i("ScreenMonitor", "onScreenOff");
                MessageNotificationUtils.getInstance().notifySelf = true;
            }

            @Override
            public void onUserPresent() {
                Log.i("ScreenMonitor", "onUserPresent");
                MessageNotificationUtils.getInstance().notifySelf = false;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Points the existing layout at the new user, keeps the new intent for the getters and a
        // re-created screen, and stores the new user as the open chat's.
        super.onNewIntent(intent);
        setIntent(intent);
        String userId = intent.getStringExtra("userId");
        String userName = intent.getStringExtra("userName");
        MessageNotificationUtils.getInstance().setChatUserId(userId);
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(V2TIMConversation.V2TIM_C2C);//会话类型：单聊
        chatInfo.setId(userId);//会话 id：userID
        chatInfo.setChatName(userName);//会话名称：userName
        chatLayout.setChatInfo(chatInfo);
    }

    private void initView() {
        chatLayout = findViewById(R.id.chat_layout);
        chatLayout.initDefault();
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(V2TIMConversation.V2TIM_C2C);//会话类型：单聊
        chatInfo.setId(getChatUserId());//会话 id：userID
        chatInfo.setChatName(getUserName());//会话名称：userName
        chatLayout.setChatInfo(chatInfo);
    }

    /**
     * Records the user id before launching so the singleton knows the open chat even before
     * onCreate runs; the extras keys must match those read by the getters and onNewIntent.
     */
    public static void start(Context context, String userId, String userName) {
        MessageNotificationUtils.getInstance().setChatUserId(userId);
        Intent starter = new Intent(context, StartC2CChatActivity.class);
        starter.putExtra("userId", userId);
        starter.putExtra("userName", userName);
        context.startActivity(starter);
    }

    /**
     * Stops the listener begun in onCreate and clears the flag and the stored id, so no chat is
     * treated as open afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        screenListener.end();
        MessageNotificationUtils.getInstance().notifySelf = false;
        MessageNotificationUtils.getInstance().setChatUserId("");
    }

    /**
     * Reads the current intent, which onNewIntent replaces, so this returns the latest user's
     * name.
     */
    public String getUserName() {
        return getIntent().getStringExtra("userName");
    }

    public String getChatUserId() {
        return getIntent().getStringExtra("userId");
    }
}
