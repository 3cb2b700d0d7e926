/*
 * Drives both live classroom screens against the IM peer and TRTCCloud. Most checks run once per
 * screen through a helper that takes a boolean named two. Each test starts from a fresh TRTC
 * instance and group 88 holding te01, adds classmates as needed and opens a screen through its
 * start(...). The tests then check audience avatars and counts, bullet chat, teacher-only mute
 * commands, the microphone, camera and video toggles, entering the room only after permission, and
 * leaving through the exit prompt. They also cover audience size formatting and AudienceListView's
 * five-slot list.
 */
package com.zenvevik.benben;

import static com.zenvevik.benben.Screens.app;
import static com.zenvevik.benben.Screens.click;
import static com.zenvevik.benben.Screens.count;
import static com.zenvevik.benben.Screens.host;
import static com.zenvevik.benben.Screens.idle;
import static com.zenvevik.benben.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.imsdk.v2.IMPeer;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.zenvevik.benben.ui.MyEnterLiveActivity;
import com.zenvevik.benben.ui.MyEnterLiveTwoActivity;
import com.zenvevik.benben.ui.NoteActivity;
import com.zenvevik.benben.utils.DensityUtil;
import com.zenvevik.benben.widget.AudienceListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LiveActivitiesTest {
    /**
     * The four permissions the live screens ask for; open(..., true) grants all of them before the
     * screen starts.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Kept so that noteAndExit can drive the screen's lifecycle through to destroy.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * The opened screen's decor view; every click, text and count call searches from it.
     */
    private View root;

    /** The teacher opens room 88 and the given classmates are in it before the student. */
    @Before
    public void classroom() {
        // Drops the shared TRTC state left by an earlier test, such as being in a room or having
        // audio off.
        TRTCCloud.destroySharedInstance();
        IMPeer.user("te01", "王老师", "http://img/te01.png");
        IMPeer.user("st01", "小明", "http://img/st01.png");
        V2TIMManager.getInstance().login("st01", "sig", null);
        // "88" is the IM group ID; the same number 88 is the room passed to start(...) and checked
        // on TRTC.
        IMPeer.join("88", "te01");
    }

    /**
     * Adds users cl<from> to cl<to> inclusive to group 88, so (1, 5) adds cl1 to cl5. The idle
     * delivers their join events to a screen that is already open.
     */
    private static void classmates(int from, int to) {
        for (int i = from; i <= to; i++) {
            IMPeer.user("cl" + i, "同学" + i, "http://img/cl" + i + ".png");
            IMPeer.join("88", "cl" + i);
        }
        idle();
    }

    /**
     * With permitted false nothing is granted, so room() can grant later through
     * onRequestPermissionsResult. The last start argument, "sec9", is the section ID that the note
     * screen must receive.
     */
    private Activity open(boolean two, boolean permitted) {
        if (permitted) {
            shadowOf(app()).grantPermissions(PERMISSIONS);
        }
        if (two) {
            MyEnterLiveTwoActivity.start(host(), "st01", "te01", 88, "sig", "王老师", "http://img/te01.png", "小明", "sec9");
            controller = Screens.open(MyEnterLiveTwoActivity.class);
        } else {
            MyEnterLiveActivity.start(host(), "st01", "te01", 88, "sig", "王老师", "http://img/te01.png", "小明", "sec9");
            controller = Screens.open(MyEnterLiveActivity.class);
        }
        root = controller.get().getWindow().getDecorView();
        return controller.get();
    }

    private static TRTCCloud trtc() {
        return TRTCCloud.sharedInstance(app());
    }

    private int icon(int id) {
        // The resource ID the ImageView's current drawable was created from, which tells which
        // mipmap an icon has switched to.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int avatars() {
        // One child per avatar shown in the audience strip.
        return ((AudienceListView) root.findViewById(R.id.rl_audience)).getChildCount();
    }

    @Test
    public void audienceAvatarsAndCountFollowTheMembers() {
        // With te01 and five classmates in the group, the count label reads six while the strip
        // shows five avatars.
        classmates(1, 5);
        open(false, true);
        assertEquals("小明", text(root, R.id.tv_student_name));
        assertEquals("王老师", text(root, R.id.tv_teacher_name));
        assertEquals(5, avatars());
        assertEquals("6人观看", text(root, R.id.tv_audience_size));
        // A sixth classmate raises the count to seven but adds no avatar past the cap of five.
        // When cl1 leaves, the count drops back to six and the strip still holds five.
        classmates(6, 6);
        assertEquals("7人观看", text(root, R.id.tv_audience_size));
        assertEquals(5, avatars());
        IMPeer.leave("88", "cl1");
        idle();
        assertEquals("6人观看", text(root, R.id.tv_audience_size));
        assertEquals(5, avatars());

        // ll_anchor opens the member list as a popup. Measuring it lays out its rows so count can
        // find them, and six rl_student rows are expected once cl1 has left.
        click(root, R.id.ll_anchor);
        View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((ViewGroup) pop).measure(0, 0);
        assertEquals(6, count(pop, R.id.rl_student));
    }

    @Test
    public void twoCountsThePlainMembers() {
        classmates(1, 3);
        open(true, true);
        assertEquals("4人观看", text(root, R.id.tv_audience_size));
        classmates(4, 4);
        assertEquals("5人观看", text(root, R.id.tv_audience_size));
        IMPeer.leave("88", "cl4");
        idle();
        assertEquals("4人观看", text(root, R.id.tv_audience_size));
    }

    /**
     * Whitespace-only text is refused with a toast before anything is sent. A real message is not
     * yet in the list right after the send action and appears only after idle. A classmate's group
     * text then adds a second row.
     */
    private void bulletChat(boolean two) {
        classmates(1, 1);
        open(two, true);
        EditText et = root.findViewById(R.id.et_msg);
        et.setText("  ");
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("消息内容不能未空", ShadowToast.getTextOfLatestToast());
        et.setText("大家好");
        et.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(0, count(root, R.id.rv_msg));
        idle();
        assertEquals(1, count(root, R.id.rv_msg));
        IMPeer.sendGroupText("88", "cl1", "你好");
        idle();
        // The group log holds both texts in order, the student's own first.
        assertEquals(Arrays.asList("大家好", "你好"), IMPeer.groupTexts("88"));
        assertEquals(2, count(root, R.id.rv_msg));
    }

    @Test
    public void bulletChatSendsAndReceives() {
        bulletChat(false);
    }

    @Test
    public void twoBulletChatSendsAndReceives() {
        bulletChat(true);
    }

    /**
     * Sends a one-to-one custom message whose payload is the tag's bytes, acting as a command from
     * the given sender.
     */
    private void custom(String from, String tag) {
        IMPeer.sendC2CCustom(from, tag.getBytes());
        idle();
    }

    @Test
    public void onlyTheTeacherMutesAndUnmutesTheStudent() {
        open(false, true);
        // close_mike from te01 turns local audio off and switches the large mic icon. A tap on the
        // mic by the student after that only brings a toast and leaves audio off.
        custom("te01", "close_mike");
        assertFalse(trtc().isLocalAudioOn());
        assertEquals(R.mipmap.ic_mike_close_student, icon(R.id.iv_mike));
        click(root, R.id.iv_mike);
        assertEquals("您已被老师禁麦", ShadowToast.getTextOfLatestToast());
        assertFalse(trtc().isLocalAudioOn());
        // The same command from a classmate is ignored; only te01, the teacher passed to
        // start(...), is obeyed.
        custom("cl1", "open_mike");
        assertFalse(trtc().isLocalAudioOn());
        custom("te01", "open_mike");
        assertTrue(trtc().isLocalAudioOn());
        assertEquals(R.mipmap.ic_mike_small, icon(R.id.iv_mike_flag));
    }

    /**
     * With permissions granted, opening the screen turns local audio on and previews into
     * live_cloud_view_student. Each iv_mike tap flips audio and both mic icons, and iv_camera
     * switches away from the front lens, which is the starting lens.
     */
    private void micAndLens(boolean two) {
        open(two, true);
        assertTrue(trtc().isLocalAudioOn());
        assertSame(root.findViewById(R.id.live_cloud_view_student), trtc().getPreviewView());
        click(root, R.id.iv_mike);
        assertFalse(trtc().isLocalAudioOn());
        assertEquals(R.mipmap.ic_mike_close_small, icon(R.id.iv_mike_flag));
        click(root, R.id.iv_mike);
        assertTrue(trtc().isLocalAudioOn());
        assertEquals(R.mipmap.ic_mike_student, icon(R.id.iv_mike));
        click(root, R.id.iv_camera);
        assertFalse(trtc().isFrontCamera());
    }

    @Test
    public void micLensAndVideoTogglesReachTrtc() {
        micAndLens(false);
        // Turning video off clears the preview view. Turning it on again restores the same view
        // and keeps the lens chosen before.
        click(root, R.id.iv_video);
        assertNull(trtc().getPreviewView());
        assertEquals(R.mipmap.ic_video_close2, icon(R.id.iv_video));
        click(root, R.id.iv_video);
        assertSame(root.findViewById(R.id.live_cloud_view_student), trtc().getPreviewView());
        assertFalse(trtc().isFrontCamera());
    }

    @Test
    public void twoMicAndLensTogglesReachTrtc() {
        micAndLens(true);
    }

    private void room(boolean two) {
        // Opened without permissions, the screen must not enter TRTC until the permission result
        // arrives.
        Activity live = open(two, false);
        assertFalse(trtc().isInRoom());
        shadowOf(app()).grantPermissions(PERMISSIONS);
        // All four results are 0, which is PERMISSION_GRANTED, so the screen must now enter the
        // room.
        live.onRequestPermissionsResult(0x1000, PERMISSIONS, new int[]{0, 0, 0, 0});
        assertTrue(trtc().isInRoom());
        // The student enters as anchor, with its own user ID and the room number given to
        // start(...).
        assertEquals(TRTCCloudDef.TRTCRoleAnchor, trtc().getParams().role);
        assertEquals("st01", trtc().getParams().userId);
        assertEquals(88, trtc().getParams().roomId);
        // The teacher leaving shows tv_end. The teacher's video returning hides it again and
        // renders into live_cloud_view_main.
        trtc().remoteUserLeave("te01", 0);
        idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_end).getVisibility());
        trtc().remoteUserVideo("te01", true);
        idle();
        assertSame(root.findViewById(R.id.live_cloud_view_main), trtc().getRemoteView("te01"));
        assertEquals(View.GONE, root.findViewById(R.id.tv_end).getVisibility());
        // A classmate's video is not rendered and does not take the main view, and cl1 leaving
        // leaves tv_end hidden, so only the teacher affects it.
        trtc().remoteUserVideo("cl1", true);
        idle();
        assertSame(root.findViewById(R.id.live_cloud_view_main), trtc().getRemoteView("te01"));
        assertNull(trtc().getRemoteView("cl1"));
        trtc().remoteUserLeave("cl1", 0);
        idle();
        assertEquals(View.GONE, root.findViewById(R.id.tv_end).getVisibility());
    }

    @Test
    public void entersTheRoomOnceGrantedAndShowsTheTeacher() {
        room(false);
    }

    @Test
    public void twoEntersTheRoomOnceGrantedAndShowsTheTeacher() {
        room(true);
    }

    @Test
    public void aDeniedPermissionKeepsTheStudentOutOfTheRoom() {
        Activity live = open(false, false);
        // A single denied result among the four keeps the screen out of the room.
        live.onRequestPermissionsResult(0x1000, PERMISSIONS,
                new int[]{0, PackageManager.PERMISSION_DENIED, 0, 0});
        assertFalse(trtc().isInRoom());
    }

    /**
     * iv_note must start NoteActivity with the section ID given to start(...). Back does not
     * finish the screen but shows the exit popup, and cancel keeps the screen open. pop is taken
     * after Back, so tv_exit on the screen has to show that same popup again for the second
     * tv_exit click to finish the screen.
     */
    private void noteAndExit(boolean two) {
        Activity live = open(two, true);
        click(root, R.id.iv_note);
        Intent note = shadowOf(app()).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("sec9", note.getStringExtra("section_id"));

        live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(live.isFinishing());
        View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
        click(pop, R.id.tv_cancel);
        assertFalse(live.isFinishing());
        click(root, R.id.tv_exit);
        click(pop, R.id.tv_exit);
        assertTrue(live.isFinishing());
        // cl1 joins just before teardown. Afterwards the student must be out of TRTC and out of
        // the group, leaving te01 and cl1. A later open_mike from the teacher must not turn audio
        // back on.
        IMPeer.join("88", "cl1");
        controller.pause().stop().destroy();
        idle();
        assertFalse(trtc().isInRoom());
        assertEquals(Arrays.asList("te01", "cl1"), IMPeer.groupMemberIDs("88"));
        custom("te01", "open_mike");
        assertFalse(trtc().isLocalAudioOn());
    }

    @Test
    public void noteOpensAndExitAsksThenLeavesRoomAndGroup() {
        noteAndExit(false);
    }

    @Test
    public void twoNoteOpensAndExitAsksThenLeavesRoomAndGroup() {
        noteAndExit(true);
    }

    @Test
    public void leavingBeforeTheGroupJoinAnswersIsSafe() {
        // create() is followed by destroy() with no idle in between, so the group join has not
        // answered when each screen goes away. After idle, the group must still hold only te01.
        MyEnterLiveActivity.start(host(), "st01", "te01", 88, "sig", "王老师", "", "小明", "sec9");
        Robolectric.buildActivity(MyEnterLiveActivity.class, shadowOf(app()).getNextStartedActivity())
                .create().destroy();
        MyEnterLiveTwoActivity.start(host(), "st01", "te01", 88, "sig", "王老师", "", "小明", "sec9");
        Robolectric.buildActivity(MyEnterLiveTwoActivity.class, shadowOf(app()).getNextStartedActivity())
                .create().destroy();
        idle();
        assertEquals(Arrays.asList("te01"), IMPeer.groupMemberIDs("88"));
    }

    @Test
    public void formatAudienceSizeHasItsBands() {
        MyEnterLiveActivity one = new MyEnterLiveActivity();
        MyEnterLiveTwoActivity two = new MyEnterLiveTwoActivity();
        // Below 1000 the number is shown as it is. Larger numbers are scaled with a unit: 1500
        // gives 1.5, 12345 keeps four decimals as 1.2345, and 2500000 and 25000000 both give 2.5
        // with different units.
        String[][] bands = {{"999", "999"}, {"1000", "1.0千"}, {"1500", "1.5千"}, {"12345", "1.2345万"},
                {"2500000", "2.5百万"}, {"25000000", "2.5千万"}};
        for (String[] band : bands) {
            // Both screens must format identically, so a change to one needs the same change in
            // the other.
            assertEquals(band[1], one.formatAudienceSize(Integer.parseInt(band[0])));
            assertEquals(band[1], two.formatAudienceSize(Integer.parseInt(band[0])));
        }
    }

    @Test
    public void audienceListKeepsFiveWithoutRepeatsAndReplacesALeaver() {
        AudienceListView view = new AudienceListView(app());
        V2TIMGroupMemberInfo[] m = new V2TIMGroupMemberInfo[7];
        for (int i = 0; i < m.length; i++) {
            m[i] = new V2TIMGroupMemberInfo("cl" + i, "同学" + i, "");
        }
        // Six distinct members, with m[1] given twice, give five avatars: the repeat takes no slot
        // and the list stops at five.
        view.addAudienceList(Arrays.asList(m[0], m[1], m[1], m[2], m[3], m[4], m[5]));
        assertEquals(5, view.getChildCount());
        // The first argument is the member who left and the second the replacement; in both calls
        // here the count stays at five.
        view.removeAudience(m[6], m[5]);
        assertEquals(5, view.getChildCount());
        view.removeAudience(m[2], m[5]);
        assertEquals(5, view.getChildCount());
        // Each avatar's left margin is 12 dp more than the one before it, so after the replacement
        // the margins still run 0, 12, 24, 36 and 48 dp.
        for (int i = 0; i < 5; i++) {
            assertEquals(DensityUtil.dip2px(app(), 12) * i,
                    ((ViewGroup.MarginLayoutParams) view.getChildAt(i).getLayoutParams()).leftMargin);
        }
        // m[4] is already shown, so as a replacement it adds no second copy and the count drops to
        // four. A null replacement only removes, leaving three.
        view.removeAudience(m[3], m[4]);
        assertEquals(4, view.getChildCount());
        view.removeAudience(m[4], null);
        assertEquals(3, view.getChildCount());
    }
}
