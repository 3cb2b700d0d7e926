/*
 * Shows two tabs for one course section, writing a note and viewing past notes, in a ViewPager
 * linked to an XTabLayout. start passes the section ID as an extra, and initView hands it to both
 * fragment factories. titles and fragmentList are filled in the same order, so each title lines up
 * with its fragment.
 */
package com.zenvevik.benben.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.zenvevik.benben.R;
import com.zenvevik.benben.pop.FragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class NoteActivity extends AppCompatActivity {

    private XTabLayout tabLayout;
    private ViewPager vpContent;
    private List<String> titles=new ArrayList<>();
    private List<Fragment> fragmentList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        initView();
    }

    private void initView() {
        tabLayout=  findViewById(R.id.tab_layout);
        vpContent=  findViewById(R.id.vp_content);
        // The cancel icon closes only this screen.
        findViewById(R.id.iv_cancel).setOnClickListener(view -> finish());
        titles.add("写笔记");
        titles.add("历史笔记");
        fragmentList.add(NoteFragment.newInstance(getSectionId()));
        fragmentList.add(HistoryFragment.newInstance(getSectionId()));
        // The adapter takes both lists, so their indexes must stay matched.
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList, titles);
        vpContent.setAdapter(adapter);
        tabLayout.setupWithViewPager(vpContent);
    }

    public static void start(Context context,String section_id) {
        Intent intent = new Intent(context, NoteActivity.class);
        // The key must match the one getSectionId reads.
        intent.putExtra("section_id", section_id);
        context.startActivity(intent); // 启动活动
    }

    public String getSectionId(){
        return getIntent().getStringExtra("section_id");
    }
}
