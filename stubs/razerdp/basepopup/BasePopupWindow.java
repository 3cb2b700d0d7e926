/** Stand-in for razerdp's BasePopupWindow 2.x: shows a lazily created content view in a PopupWindow over the activity. */
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows the subclass's content view, created on first show, in a focusable full-width PopupWindow
 * placed by gravity (centered by default) over the decor view of the Activity found by unwrapping
 * the context, and throws IllegalStateException if there is no Activity; the background color,
 * 0x80000000 by default, is applied on every show.
 */
public abstract class BasePopupWindow {
    private final Context context;
    private int gravity = Gravity.CENTER;
    private int backgroundColor = 0x80000000;
    private View contentView;
    private PopupWindow popupWindow;

    public BasePopupWindow(Context context) {
        this.context = context;
    }

    public abstract View onCreateContentView();

    protected View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public BasePopupWindow setPopupGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public BasePopupWindow setBackground(int color) {
        this.backgroundColor = color;
        if (popupWindow != null) {
            popupWindow.setBackgroundDrawable(new ColorDrawable(color));
        }
        return this;
    }

    public int getPopupGravity() {
        return gravity;
    }

    public Context getContext() {
        return context;
    }

    public void showPopupWindow() {
        if (contentView == null) {
            contentView = onCreateContentView();
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        popupWindow.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        if (popupWindow.isShowing()) {
            return;
        }
        Activity activity = findActivity(context);
        if (activity == null) {
            throw new IllegalStateException("BasePopupWindow needs an Activity context");
        }
        View decorView = activity.getWindow().getDecorView();
        popupWindow.showAtLocation(decorView, gravity, 0, 0);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public View getContentView() {
        return contentView;
    }

    private static Activity findActivity(Context c) {
        while (c != null) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            if (!(c instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base == c) {
                return null;
            }
            c = base;
        }
        return null;
    }
}
