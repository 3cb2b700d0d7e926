/*
 * Drives one end-to-end pass through the app in a single test. start() prepares the login state,
 * the permissions and the entry activity. It then calls each screen's static start(...) from that
 * entry activity and hands the recorded intent to show(), which builds the screen, lets queued
 * work run and prints the screen's visible texts through print() and collect(). Order matters:
 * show() takes the next started intent, so every start(...) must be followed by its own show()
 * before the next screen starts. The server is stopped in finally even when a screen throws.
 */
package com.zenvevik.benben;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.tencent.imsdk.v2.IMPeer;
import com.tencent.imsdk.v2.V2TIMManager;
import com.zenvevik.benben.bean.UserInfo;
import com.zenvevik.benben.server.ApiServer;
import com.zenvevik.benben.ui.MakeCallActivity;
import com.zenvevik.benben.ui.MyEnterLiveActivity;
import com.zenvevik.benben.ui.MyEnterLiveTwoActivity;
import com.zenvevik.benben.ui.MyPandoraEntry;
import com.zenvevik.benben.ui.NoteActivity;
import com.zenvevik.benben.ui.ReportActivity;
import com.zenvevik.benben.ui.StartC2CChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric and plays the uni-app side: the server stand-in runs, the
 * student is logged in, and each native screen is opened through its own start(...) and printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Set at the top of start(); show() reads the started intents from this application's shadow.
     */
    private Application app;
    /**
     * Each screen's start(...) below is called with this activity as its context.
     */
    private Activity uniApp;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server listens on the port of base_url, the same address RetrofitFactory builds on,
        // so the screens' requests reach it; for example a base_url ending in :8080/ gives port
        // 8080.
        ApiServer server = ApiServer.start(Uri.parse(app.getString(R.string.base_url)).getPort());
        try {
            // The IM peer, the IM login, the Hawk "userInfo" entry and the permissions are all set
            // up before any screen is built, so every screen opened below finds a logged-in
            // student.
            IMPeer.user("st1001", "小明", "http://127.0.0.1/st1001.png");
            V2TIMManager.getInstance().login("st1001", "userSig", null);
            Hawk.put("userInfo", new UserInfo("http://127.0.0.1/st1001.png", "小明"));
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // setup() runs create, start and resume, so the entry screen is resumed before it is
            // printed.
            uniApp = Robolectric.buildActivity(MyPandoraEntry.class, launcher).setup().get();
            print(uniApp);

            // start(...) only records an intent on the application's shadow; the show() on the
            // next line builds the screen from it.
            MyEnterLiveActivity.start(uniApp, "st1001", "te2001", 8001, "userSig", "王老师",
                    "http://127.0.0.1/te2001.png", "小明", "301");
            show(MyEnterLiveActivity.class);
            MyEnterLiveTwoActivity.start(uniApp, "st1001", "te2001", 8002, "userSig", "王老师",
                    "http://127.0.0.1/te2001.png", "小明", "301");
            show(MyEnterLiveTwoActivity.class);
            MakeCallActivity.start(uniApp, "te2001", "voice", "王老师", "http://127.0.0.1/te2001.png",
                    8003, "userSig", "st1001");
            show(MakeCallActivity.class);
            NoteActivity.start(uniApp, "301");
            show(NoteActivity.class);
            StartC2CChatActivity.start(uniApp, "te2001", "王老师");
            show(StartC2CChatActivity.class);
            ReportActivity.start(uniApp);
            show(ReportActivity.class);
        } finally {
            server.stop();
        }
    }

    /**
     * Takes the oldest intent not yet consumed, so the type passed must be the target of the
     * start(...) just called, or the wrong class is built.
     */
    private void show(Class<? extends Activity> type) throws InterruptedException {
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        // Ten rounds of idling, each followed by a 50 ms sleep, give about half a second for
        // background replies to post their results to the main looper before the screen is
        // printed.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        print(screen);
    }

    /**
     * Prints one line, such as "NoteActivity: a | b": the simple class name, then the texts found
     * under the decor view, joined by " | ".
     */
    private static void print(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println(screen.getClass().getSimpleName() + ": " + String.join(" | ", texts));
    }

    /**
     * Walks the views depth first and skips any view that is invisible or gone, together with its
     * whole subtree.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses of TextView, such as buttons and edit fields, are read here and are not
        // descended into.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView falls back to its hint in parentheses. With no hint, the
            // concatenation yields "(null)", which the next check drops.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            if (!shown.equals("(null)")) {
                texts.add(shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
