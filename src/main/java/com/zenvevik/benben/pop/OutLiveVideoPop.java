/*
 * Transparent-backed bottom sheet with its own layout and the same exit and cancel behaviour as
 * the other exit popup. Exit notifies an optional OnSelectExitListener with the tapped view and
 * then dismisses, while cancel only dismisses.
 */
package com.zenvevik.benben.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.zenvevik.benben.R;

import razerdp.basepopup.BasePopupWindow;

public class OutLiveVideoPop extends BasePopupWindow {
    public OnSelectExitListener onSelectExitListener;

    public OutLiveVideoPop(Context context) {
        super(context);
        // #00000000 is fully transparent ARGB, so nothing visible is drawn behind the sheet.
        setBackground(Color.parseColor("#00000000"));
        setPopupGravity(Gravity.BOTTOM);
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.pop_out_live_video);
        view.findViewById(R.id.tv_exit).setOnClickListener(v -> {
            // The callback is skipped when no listener is set, but the popup still closes.
            if(onSelectExitListener != null) {
                onSelectExitListener.exit(v);
            }
            dismiss();
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
        });

        return view;
    }
    public interface OnSelectExitListener{
        void exit(View v);
    }

    public void setOnSelectExitListener(OnSelectExitListener onSelectExitListener) {
        this.onSelectExitListener = onSelectExitListener;
    }
}
