/*
 * Opens the report screen from the host screen and checks its two exits: submit shows the "提交成功"
 * toast and then finishes the screen, while back only finishes it.
 */
package com.zenvevik.benben;

import static com.zenvevik.benben.Screens.app;
import static com.zenvevik.benben.Screens.host;
import static com.zenvevik.benben.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenvevik.benben.ui.ReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    private Activity open() {
        ReportActivity.start(host());
        return Screens.open(ReportActivity.class).get();
    }

    @Test
    public void submitToastsAndCloses() {
        Activity activity = open();
        // click idles the main looper, so the toast is already recorded when it is read.
        click(activity.getWindow().getDecorView(), R.id.tv_submit);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backCloses() {
        Activity activity = open();
        click(activity.getWindow().getDecorView(), R.id.rl_back);
        assertTrue(activity.isFinishing());
    }
}
