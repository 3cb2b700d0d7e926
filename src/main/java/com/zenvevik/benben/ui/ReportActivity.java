/*
 * Report screen whose only actions are closing it: back simply finishes, while submit shows a
 * "submitted successfully" toast first and then finishes.
 */
package com.zenvevik.benben.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvevik.benben.R;
import com.xuexiang.xutil.tip.ToastUtils;

public class ReportActivity extends AppCompatActivity {

    private RelativeLayout rlBack;
    private TextView tvSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // The layout must contain rl_back and tv_submit, or findViewById returns null and the
        // listener calls fail.
        rlBack = findViewById(R.id.rl_back);
        rlBack.setOnClickListener((v) -> {
            finish();
        });

        tvSubmit = findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener((v) -> {
            ToastUtils.toast("提交成功");
            // Finishing right after the toast returns to the launching activity, and the toast
            // stays visible there.
            finish();
        });
    }

    /**
     * Static launcher that adds no extras, so the context is the only thing callers supply.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ReportActivity.class);
        context.startActivity(intent);
    }
}
