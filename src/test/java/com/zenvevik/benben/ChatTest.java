/*
 * Checks one-to-one chat and its notifications, with the IM peer playing the other users. The
 * tests cover sending and receiving in the chat screen, one notification per sender whose tap
 * intent reopens that sender's chat, and silencing of the open chat partner's texts until the
 * screen turns off or a new intent switches partner.
 */
package com.zenvevik.benben;

import static com.zenvevik.benben.Screens.app;
import static com.zenvevik.benben.Screens.host;
import static com.zenvevik.benben.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tencent.imsdk.v2.IMPeer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.zenvevik.benben.ui.StartC2CChatActivity;
import com.zenvevik.benben.utils.MessageNotificationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Every test runs logged in as st01, so each text that te01 or te02 sends arrives as an
     * incoming one-to-one message.
     */
    @Before
    public void login() {
        IMPeer.user("st01", "小明", null);
        IMPeer.user("te01", "王老师", null);
        IMPeer.user("te02", "李老师", null);
        V2TIMManager.getInstance().login("st01", "sig", null);
        // No chat is open yet and the screen is on (an earlier test's screen was never destroyed).
        MessageNotificationUtils.getInstance().setChatUserId("");
        MessageNotificationUtils.getInstance().notifySelf = false;
        // Idles so that work posted by the login and the reset has run before a test starts.
        idle();
    }

    private static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        return shadowOf(manager()).getAllNotifications();
    }

    private static Intent tapIntent(Notification n) {
        // The tap target is a PendingIntent; its shadow returns the Intent it wraps.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * Opens the chat the same way the uni-app side does, through StartC2CChatActivity.start from
     * the host, then builds it with Screens.open.
     */
    private static ActivityController<StartC2CChatActivity> chatWith(String userId, String name) {
        StartC2CChatActivity.start(host(), userId, name);
        return Screens.open(StartC2CChatActivity.class);
    }

    @Test
    public void chatSendsAndReceives() {
        ChatLayout chat = chatWith("te01", "王老师").get().findViewById(R.id.chat_layout);
        assertEquals("王老师", chat.getTitleView().getText().toString());
        chat.getInputView().setText("老师好");
        chat.getSendButton().performClick();
        // Idles after the send and again after the reply, so that each message reaches the IM peer
        // and the layout before the checks.
        idle();
        IMPeer.sendC2CText("te01", "你好");
        idle();
        // The peer's log for te01 holds both directions in order: the student's message first,
        // then the teacher's reply.
        assertEquals(List.of("老师好", "你好"), IMPeer.c2cTexts("te01"));
        assertEquals(2, chat.getShownMessages().size());
        assertTrue(chat.getShownMessages().get(1).contains("你好"));
    }

    @Test
    public void eachSendersNotificationOpensThatSendersChat() {
        // No chat is open, so both texts must notify. The order of posting is not relied on; each
        // notification is matched to its sender by its title.
        IMPeer.sendC2CText("te01", "第一条");
        IMPeer.sendC2CText("te02", "第二条");
        idle();
        List<Notification> posted = notifications();
        assertEquals(2, posted.size());
        for (Notification n : posted) {
            String title = n.extras.getString(Notification.EXTRA_TITLE);
            Intent tap = tapIntent(n);
            assertEquals(StartC2CChatActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(title, tap.getStringExtra("userName"));
            // The title ties each notification to one sender: the te01 name must carry the first
            // text and the te01 ID, and the other name the second.
            assertEquals(title.equals("王老师") ? "第一条" : "第二条", n.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(title.equals("王老师") ? "te01" : "te02", tap.getStringExtra("userId"));
        }
    }

    @Test
    public void aChatOpenedFromItsNotificationIsSilentUntilTheScreenGoesOff() {
        IMPeer.sendC2CText("te01", "在吗");
        idle();
        // Opening the chat from the notification's own intent is what silences te01. cancelAll
        // clears the first notification, so the counts below see only new ones.
        Robolectric.buildActivity(StartC2CChatActivity.class, tapIntent(notifications().get(0))).setup();
        manager().cancelAll();
        IMPeer.sendC2CText("te01", "在吗");
        idle();
        assertEquals(0, notifications().size());
        // The chat activity is never destroyed, yet after SCREEN_OFF the same sender's text must
        // notify again.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        IMPeer.sendC2CText("te01", "在吗");
        idle();
        assertEquals(1, notifications().size());
    }

    @Test
    public void aNewIntentSwitchesTheChatAndTheSilencedUser() {
        ActivityController<StartC2CChatActivity> controller = chatWith("te01", "王老师");
        // newIntent is delivered to the same activity instance, and it has to move both the shown
        // partner and the silenced user to te02.
        controller.newIntent(new Intent(app(), StartC2CChatActivity.class)
                .putExtra("userId", "te02").putExtra("userName", "李老师"));
        idle();
        StartC2CChatActivity chat = controller.get();
        assertEquals("te02", chat.getChatUserId());
        assertEquals("李老师", chat.getUserName());
        assertEquals("李老师", ((ChatLayout) chat.findViewById(R.id.chat_layout)).getTitleView().getText().toString());
        IMPeer.sendC2CText("te02", "嗨");
        idle();
        assertEquals(0, notifications().size());
        // te01 is no longer silenced once the chat has switched away from it, so its text gives
        // exactly one notification.
        IMPeer.sendC2CText("te01", "嗨");
        idle();
        assertEquals(1, notifications().size());
    }
}
