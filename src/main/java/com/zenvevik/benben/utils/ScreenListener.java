/*
 * Wraps one BroadcastReceiver for the screen-on, screen-off and user-present actions. begin()
 * stores the callback and registers the receiver on the constructor's context, and end()
 * unregisters it. end() must only follow begin(), because Android throws IllegalArgumentException
 * when asked to unregister a receiver that is not registered.
 */
package com.zenvevik.benben.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the system's screen on, screen off and user present broadcasts.
 */
public class ScreenListener {
    private final Context context;
    /**
     * Set in begin() before the receiver is registered, so onReceive never sees it as null.
     */
    private ScreenStateListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each of the three actions maps to its own callback; any other action is ignored.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                listener.onUserPresent();
            }
        }
    };

    public ScreenListener(Context context) {
        this.context = context;
    }

    public void begin(ScreenStateListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registration is on the constructor's context, so end() has to run on that same context's
        // lifetime.
        context.registerReceiver(receiver, filter);
    }

    public void end() {
        context.unregisterReceiver(receiver);
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
