/*
 * Centered confirmation dialog for deleting a note: cancel only dismisses, while confirm dismisses
 * and then invokes the registered SureListener with no arguments, leaving the deletion itself to
 * the caller.
 */
package com.zenvevik.benben.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenvevik.benben.R;

import razerdp.basepopup.BasePopupWindow;

public class DeleteNotePop extends BasePopupWindow {

    private SureListener sureListener;

    public DeleteNotePop(Context context) {
        super(context);
        setPopupGravity(Gravity.CENTER);
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.pop_delete_note);
        mInitView(view);
        return view;
    }

    private void mInitView(View view) {
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(v -> dismiss());
        TextView tvSure = view.findViewById(R.id.tv_sure);
        tvSure.setOnClickListener(v -> {
            // Dismissal runs before the callback, and the callback requires setSureListener to
            // have been called first.
            dismiss();
            sureListener.sure();
        });

    }


    public void setSureListener(SureListener sureListener) {
        this.sureListener = sureListener;
    }

    public interface SureListener {
        void sure();
    }


}
