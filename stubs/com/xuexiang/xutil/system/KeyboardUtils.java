/** Stand-in for XUtil's KeyboardUtils: soft-keyboard height listener and hiding the keyboard. */
package com.xuexiang.xutil.system;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class KeyboardUtils {
    // Values are weak too: the listener reaches the activity through its decor view.
    private static final Map<Activity, WeakReference<ViewTreeObserver.OnGlobalLayoutListener>>
            LISTENERS = new WeakHashMap<>();

    public interface OnSoftInputChangedListener {
        void onSoftInputChanged(int height);
    }

    public static void registerSoftInputChangedListener(Activity activity,
            OnSoftInputChangedListener listener) {
        unregisterSoftInputChangedListener(activity);
        final View decorView = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    private int lastHeight = 0;

                    @Override
                    public void onGlobalLayout() {
                        Rect frame = new Rect();
                        decorView.getWindowVisibleDisplayFrame(frame);
                        int height = Math.max(0, decorView.getHeight() - frame.bottom);
                        if (height != lastHeight) {
                            lastHeight = height;
                            listener.onSoftInputChanged(height);
                        }
                    }
                };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        LISTENERS.put(activity, new WeakReference<>(layoutListener));
    }

    public static void unregisterSoftInputChangedListener(Activity activity) {
        WeakReference<ViewTreeObserver.OnGlobalLayoutListener> ref = LISTENERS.remove(activity);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = ref == null ? null : ref.get();
        if (layoutListener != null) {
            activity.getWindow().getDecorView().getViewTreeObserver()
                    .removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
