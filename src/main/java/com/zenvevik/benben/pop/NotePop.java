/*
 * Popup hosting a two-tab pager, with one tab for writing a note and one for note history. The
 * pager is built on the FragmentManager the caller passes in, and the tab layout takes its tabs
 * from the adapter's page titles.
 */
package com.zenvevik.benben.pop;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.zenvevik.benben.R;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class NotePop extends BasePopupWindow {
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragmentList = new ArrayList<>();
    private FragmentManager fm;

    public NotePop(Context context, FragmentManager fragmentManager) {
        super(context);
        fm = fragmentManager;
        // The titles are filled in the constructor, before onCreateContentView builds the adapter,
        // so the tab labels exist when the pager is set up.
        titles.add("写笔记");
        titles.add("历史笔记");
    }

    @Override
    public View onCreateContentView() {
        View view = createPopupById(R.layout.pop_note);
        mInitView(view);
        return view;
    }

    private void mInitView(View view) {
        XTabLayout tabLayout = view.findViewById(R.id.tab_layout);
        ViewPager vpContent = view.findViewById(R.id.vp_content);
        FragmentAdapter adapter = new FragmentAdapter(fm, fragmentList, titles);
        vpContent.setAdapter(adapter);
        // setupWithViewPager builds one tab per adapter page and keeps tab selection and page
        // swiping in step.
        tabLayout.setupWithViewPager(vpContent);
    }
}
