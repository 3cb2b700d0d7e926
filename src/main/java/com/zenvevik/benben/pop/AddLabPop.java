/*
 * Centered dialog that collects a label name. Tapping confirm passes the trimmed text to the
 * registered SureListener, while cancel discards it. Both buttons clear the field and then dismiss
 * the dialog.
 */
package com.zenvevik.benben.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvevik.benben.R;

import razerdp.basepopup.BasePopupWindow;

public class AddLabPop extends BasePopupWindow {
    private EditText etLab;
    private SureListener sureListener;

    public AddLabPop(Context context) {
        super(context);
        setPopupGravity(Gravity.CENTER);
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.pop_add_lab);
        mInitView(view);
        return view;
    }

    private void mInitView(View view) {
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        etLab = view.findViewById(R.id.et_lab);
        tvCancel.setOnClickListener(v -> {
            // Clearing here means the field holds no leftover text if this popup instance is shown
            // again.
            etLab.setText("");
            dismiss();
        });
        TextView tvSure = view.findViewById(R.id.tv_sure);
        tvSure.setOnClickListener(v -> {
            // Requires setSureListener to have been called first; input made only of spaces
            // reaches the listener as an empty string.
            sureListener.sure(etLab.getText().toString().trim());
            etLab.setText("");
            dismiss();
        });
    }


    public SureListener getSureListener() {
        return sureListener;
    }

    public void setSureListener(SureListener sureListener) {
        this.sureListener = sureListener;
    }

    public interface SureListener {
        void sure(String name);
    }


}
