/*
 * Drives the student's call screen through whole calls without a network. Each test logs in as
 * st01 and opens the screen toward te01 with room 321. IMPeer then plays the teacher: it answers
 * the invitation and sends custom C2C messages. Assertions read the shared TRTCCloud instance for
 * room, audio and view state, and also check the screen's views, toasts and the messages sent back
 * to te01. Helpers idle the main looper after every simulated event, so the screen's listeners
 * have run before anything is asserted.
 */
package com.zenvevik.benben;

import static com.zenvevik.benben.Screens.app;
import static com.zenvevik.benben.Screens.click;
import static com.zenvevik.benben.Screens.host;
import static com.zenvevik.benben.Screens.idle;
import static com.zenvevik.benben.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orhanobut.hawk.Hawk;
import com.tencent.imsdk.v2.IMPeer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.zenvevik.benben.bean.UserInfo;
import com.zenvevik.benben.config.ConfigInfo;
import com.zenvevik.benben.ui.MakeCallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MakeCallActivityTest {
    private ActivityController<MakeCallActivity> controller;
    private Activity call;
    private View root;

    @Before
    public void login() {
        // The shared TRTC instance outlives a test, so it is destroyed first; otherwise isInRoom,
        // mute state or the audio route could carry over from the previous test.
        TRTCCloud.destroySharedInstance();
        IMPeer.user("st01", "小明", "http://img/st01.png");
        IMPeer.user("te01", "王老师", "http://img/te01.png");
        // The screen acts as whoever is logged in, so st01 is the sender of the invitation and of
        // any end-call message.
        V2TIMManager.getInstance().login("st01", "sig", null);
        // The stored userInfo supplies the nickname and avatar that the invitation's data carries,
        // as the first test checks.
        Hawk.put("userInfo", new UserInfo("http://img/st01.png", "小明"));
    }

    private void open(String type) {
        // Room 321 is the value later matched against both getParams().roomId and the invitation's
        // roomId field.
        MakeCallActivity.start(host(), "te01", type, "王老师", "http://img/te01.png", 321, "sig", "st01");
        // start only asks for the activity from the host, and Screens.open builds the activity
        // that the host actually requested.
        controller = Screens.open(MakeCallActivity.class);
        call = controller.get();
        root = call.getWindow().getDecorView();
    }

    private static TRTCCloud trtc() {
        return TRTCCloud.sharedInstance(app());
    }

    private void teacherSends(String tag) {
        // The message comes from te01; the video test sends the same tag from st02 to show that
        // other senders are ignored.
        IMPeer.sendC2CCustom("te01", tag.getBytes());
        idle();
    }

    /** The teacher accepts the invitation, as signaling needs, then agrees with the tag. */
    private void teacherAgrees(String tag) {
        IMPeer.accept(IMPeer.lastInviteID(), "");
        teacherSends(tag);
    }

    /** The screen has closed; once the system destroys it, the student is out of the room. */
    private void assertClosed() {
        assertTrue(call.isFinishing());
        // isFinishing alone runs no teardown under Robolectric, so the lifecycle is driven to
        // destroy before checking that the room was left.
        controller.pause().stop().destroy();
        assertFalse(trtc().isInRoom());
    }

    private int icon(int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so the mute icon
        // can be compared with mipmap ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void entersTheRoomAndInvitesTheTeacherWithTheCallInfo() {
        open("video");
        assertEquals("王老师", text(root, R.id.tv_teacher_name));
        assertTrue(trtc().isInRoom());
        assertEquals(321, trtc().getParams().roomId);
        String invite = IMPeer.lastInviteID();
        // A 10-second timeout, which the timeout test splits into 9 + 1 seconds of looper time.
        assertEquals(10, IMPeer.inviteTimeout(invite));
        JsonObject data = JsonParser.parseString(IMPeer.inviteData(invite)).getAsJsonObject();
        assertEquals(ConfigInfo.CUSTOM_MSG_STUDENT_INVITE_VIDEO_CALL, data.get("callType").getAsString());
        assertEquals("小明", data.get("nickname").getAsString());
        assertEquals("http://img/st01.png", data.get("avatar").getAsString());
        assertEquals(321, data.get("roomId").getAsInt());
    }

    @Test
    public void aRejectionToastsItsDataAndCloses() {
        open("voice");
        IMPeer.reject(IMPeer.lastInviteID(), "老师正忙");
        idle();
        assertEquals("老师正忙", ShadowToast.getTextOfLatestToast());
        assertClosed();
    }

    @Test
    public void anUnansweredInvitationTimesOutAndCloses() {
        open("voice");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(call.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("timeout", IMPeer.inviteState(IMPeer.lastInviteID()));
        assertClosed();
    }

    @Test
    public void cancelCancelsTheInvitationAndCloses() {
        open("voice");
        click(root, R.id.ll_cancel);
        assertEquals("cancelled", IMPeer.inviteState(IMPeer.lastInviteID()));
        assertClosed();
    }

    @Test
    public void hangingUpAConnectedCallTellsTheTeacherAndLeavesTheRoom() {
        open("voice");
        teacherAgrees(ConfigInfo.CUSTOM_MSG_TEACHER_AGREE_VOICE_CALL);
        assertEquals("挂断", text(root, R.id.tv_cancel));
        click(root, R.id.ll_cancel);
        List<String> sent = IMPeer.customSentTo("te01");
        // Only the last message sent to te01 is checked, so this test does not depend on anything
        // sent earlier.
        assertEquals(ConfigInfo.CUSTOM_MSG_STUDENT_END_CALL, sent.get(sent.size() - 1));
        assertClosed();
        // An end message that arrives after the screen is destroyed must not toast "老师已挂断"; a null
        // latest toast means no toast appeared anywhere in this test.
        teacherSends(ConfigInfo.CUSTOM_MSG_TEACHER_END_CALL);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voiceAgreementShowsTheControlsThatMuteAndSwitchTheRoute() {
        open("voice");
        teacherAgrees(ConfigInfo.CUSTOM_MSG_TEACHER_AGREE_VOICE_CALL);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_voice).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_horn).getVisibility());
        assertEquals("正在通话中", text(root, R.id.tv_msg));
        assertTrue(trtc().isLocalAudioOn());

        // Each tap toggles the mute state, so two taps return to unmuted with the plain mike icon.
        click(root, R.id.ll_voice);
        assertTrue(trtc().isLocalAudioMuted());
        assertEquals(R.mipmap.ic_mike_close, icon(R.id.iv_voice));
        click(root, R.id.ll_voice);
        assertFalse(trtc().isLocalAudioMuted());
        assertEquals(R.mipmap.ic_mike, icon(R.id.iv_voice));

        // The route alternates on each tap: earpiece first, then speaker again.
        click(root, R.id.ll_horn);
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE, trtc().getAudioRoute());
        click(root, R.id.ll_horn);
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER, trtc().getAudioRoute());
    }

    @Test
    public void videoAgreementPreviewsTheStudentAndDrawsTheTeacher() {
        open("video");
        IMPeer.sendC2CCustom("st02", ConfigInfo.CUSTOM_MSG_TEACHER_AGREE_VIDEO_CALL.getBytes());
        idle();
        // The agree tag from st02 changed nothing: the user info panel is still shown.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_user_info).getVisibility());
        teacherAgrees(ConfigInfo.CUSTOM_MSG_TEACHER_AGREE_VIDEO_CALL);
        assertSame(root.findViewById(R.id.live_cloud_view_student), trtc().getPreviewView());
        assertSame(root.findViewById(R.id.live_cloud_view_main), trtc().getRemoteView("te01"));
        // The user info panel is hidden only after agreement from te01, and the student preview
        // and teacher's remote view are then bound.
        assertEquals(View.GONE, root.findViewById(R.id.ll_user_info).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_voice).getVisibility());
    }

    @Test
    public void theTeachersEndClosesTheCall() {
        open("voice");
        teacherAgrees(ConfigInfo.CUSTOM_MSG_TEACHER_AGREE_VOICE_CALL);
        teacherSends(ConfigInfo.CUSTOM_MSG_TEACHER_END_CALL);
        assertEquals("老师已挂断", ShadowToast.getTextOfLatestToast());
        assertClosed();
    }
}
