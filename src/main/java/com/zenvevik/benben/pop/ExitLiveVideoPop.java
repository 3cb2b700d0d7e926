/*
 * Bottom sheet asking whether to leave a live video session: the exit option forwards the tapped
 * view to an optional OnSelectExitListener and then dismisses, while cancel only dismisses.
 */
package com.zenvevik.benben.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.zenvevik.benben.R;

import razerdp.basepopup.BasePopupWindow;

/**退出弹框
 */

public class ExitLiveVideoPop extends BasePopupWindow {
    /**
     * Public, and also set through setOnSelectExitListener; either way it is read only when exit
     * is tapped.
     */
    public OnSelectExitListener onSelectExitListener;

    public ExitLiveVideoPop(Context context) {
        super(context);
        setPopupGravity(Gravity.BOTTOM);
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.pop_exit_live_video);
        view.findViewById(R.id.tv_exit).setOnClickListener(v -> {
            // A missing listener is tolerated here, and exit still closes the popup.
            if(onSelectExitListener != null) {
                onSelectExitListener.exit(v);
            }
            dismiss();
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());

        return view;
    }
    public interface OnSelectExitListener{
        void exit(View v);
    }

    public void setOnSelectExitListener(OnSelectExitListener onSelectExitListener) {
        this.onSelectExitListener = onSelectExitListener;
    }
}
