/*
 * Checks three unrelated areas, none of them sharing setup. First, the manifest launcher resolves
 * to MyPandoraEntry, and a second launch brought to front finishes at once. Second, the push
 * receiver writes clicked-notification and registration events to the "devtrace" log tag. Third,
 * the three popups show with their layouts and gravities, and ExitLiveVideoPop reports only a tap
 * on exit.
 */
package com.zenvevik.benben;

import static com.zenvevik.benben.Screens.app;
import static com.zenvevik.benben.Screens.host;
import static com.zenvevik.benben.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.zenvevik.benben.pop.ExitLiveVideoPop;
import com.zenvevik.benben.pop.NotePop;
import com.zenvevik.benben.pop.WornPopup;
import com.zenvevik.benben.ui.MyPandoraEntry;
import com.zenvevik.benben.ui.ReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LauncherPushAndPopupsTest {

    @Test
    public void launcherStartsAndAnEntryBroughtToFrontCloses() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(MyPandoraEntry.class.getName(), launch.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(MyPandoraEntry.class, launch).setup().get().isFinishing());
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT marks a launch into a task that is already running; the
        // entry is expected to finish itself then instead of stacking a second copy.
        Intent again = new Intent(launch).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        assertTrue(Robolectric.buildActivity(MyPandoraEntry.class, again).setup().get().isFinishing());
    }

    @Test
    public void pushReceiverLogsClicksAndRegistration() {
        // A clicked notification's params arrive as a Bundle. The expected log line is the method
        // name, " : " and the "ext" value, here "lesson=7".
        Bundle params = new Bundle();
        params.putString("ext", "lesson=7");
        app().sendBroadcast(new Intent("com.vivo.pushclient.action.RECEIVE")
                .putExtra("method", "onNotificationMessageClicked").putExtra("params", params));
        app().sendBroadcast(new Intent("com.vivo.pushclient.action.RECEIVE")
                .putExtra("method", "onReceiveRegId").putExtra("regId", "r1"));
        // Idles so that both broadcasts have reached the receiver before the log is read.
        idle();
        assertTrue(logged("onNotificationMessageClicked : lesson=7"));
        assertTrue(logged("onReceiveRegId"));
    }

    private static boolean logged(String msg) {
        // The match is exact, so the log format must stay the same down to spacing.
        return ShadowLog.getLogsForTag("devtrace").stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void popupsShowTheirLayoutsWhereTheyAreSet() {
        // A FragmentActivity host is needed because NotePop is given its support FragmentManager.
        ReportActivity.start(host());
        Activity host = Screens.open(ReportActivity.class).get();

        WornPopup worn = new WornPopup(host);
        worn.showPopupWindow();
        assertTrue(worn.isShowing());
        assertEquals(Gravity.CENTER, worn.getPopupGravity());
        assertNotNull(worn.getContentView().findViewById(R.id.tv_submit));

        NotePop note = new NotePop(host, ((androidx.fragment.app.FragmentActivity) host).getSupportFragmentManager());
        note.showPopupWindow();
        assertTrue(note.isShowing());
        assertNotNull(note.getContentView().findViewById(R.id.vp_content));

        ExitLiveVideoPop exit = new ExitLiveVideoPop(host);
        // A one-element array lets the lambda record which view was tapped.
        View[] tapped = new View[1];
        exit.setOnSelectExitListener(v -> tapped[0] = v);
        exit.showPopupWindow();
        assertEquals(Gravity.BOTTOM, exit.getPopupGravity());
        // Comparing with the latest popup seen by the application's shadow shows that the popup
        // really went through an Android popup window.
        assertSame(exit.getContentView(), shadowOf(app()).getLatestPopupWindow().getContentView());
        exit.getContentView().findViewById(R.id.tv_cancel).performClick();
        assertFalse(exit.isShowing());
        // Cancel dismisses the popup without calling the exit listener.
        assertNull(tapped[0]);
        // Shown again because the exit tap needs a popup that is showing; the listener then gets
        // the tv_exit view and the popup closes.
        exit.showPopupWindow();
        exit.getContentView().findViewById(R.id.tv_exit).performClick();
        assertEquals(R.id.tv_exit, tapped[0].getId());
        assertFalse(exit.isShowing());
    }
}
