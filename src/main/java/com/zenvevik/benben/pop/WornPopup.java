/*
 * Centered popup that inflates its layout and wires no click handlers of its own.
 */
package com.zenvevik.benben.pop;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvevik.benben.R;

import razerdp.basepopup.BasePopupWindow;

public class WornPopup extends BasePopupWindow {
    private View view;

    TextView tvTitle, tvCancel, tvSubmit;
    LinearLayout llytPop;
    private Activity mContext;

    public WornPopup(Context context) {
        super(context);
        // Gravity.CENTER places the popup in the middle of the screen instead of anchoring it to a
        // view.
        setPopupGravity(Gravity.CENTER);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.pop_worn);
    }
}
