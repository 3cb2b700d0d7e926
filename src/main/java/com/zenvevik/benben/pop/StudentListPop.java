/*
 * Bottom popup listing IM group members, with a transparent background. Building the content
 * inflates a vertical RecyclerView backed by a StudentAdapter and wires the close icon to dismiss.
 * showPop then opens the window and fills the adapter with the given member list.
 */
package com.zenvevik.benben.pop;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvevik.benben.R;
import com.zenvevik.benben.ui.adapter.StudentAdapter;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class StudentListPop extends BasePopupWindow {
    private StudentAdapter studentAdapter;

    public StudentListPop(Context context) {
        super(context);
        setBackground(Color.parseColor("#00000000"));
        setPopupGravity(Gravity.BOTTOM);
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.pop_student_list);
        myInitView(view);
        return view;
    }

    public void myInitView(View view) {
        view.findViewById(R.id.iv_dismiss).setOnClickListener(v -> dismiss());

        RecyclerView recyclerView = view.findViewById(R.id.rl_student);
        // The adapter is created only when the content view is built, and showPop depends on it
        // existing.
        studentAdapter = new StudentAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(studentAdapter);
    }

    public void showPop(List<V2TIMGroupMemberInfo> groupMemberInfoResult) {
        showPopupWindow();
        // Relies on the content view, and so studentAdapter, being built by this point;
        // setNewInstance replaces the adapter's whole list instead of appending to it.
        studentAdapter.setNewInstance(groupMemberInfoResult);
    }


}
