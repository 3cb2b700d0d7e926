/*
 * Shows the note history of one section as a list and lets the user delete a note after confirming
 * in a popup. The section id travels in the fragment arguments written by newInstance.
 * onCreateView builds the Api proxy, wires the list and popup, then loads page 1 of the history. A
 * child-click in a row stores its position in selectPosition and opens the popup, and confirming
 * calls deleteNote. deleteNote reads that position and drops the note from the adapter once the
 * server call succeeds.
 */
package com.zenvevik.benben.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.zenvevik.benben.R;
import com.zenvevik.benben.bean.NoteHistory;
import com.zenvevik.benben.http.Api;
import com.zenvevik.benben.http.repository.dao.ApiResponse;
import com.zenvevik.benben.http.repository.retrofit.RetrofitFactory;
import com.zenvevik.benben.http.repository.rx.RxBaseFunc;
import com.zenvevik.benben.http.repository.rx.RxBaseObserver;
import com.zenvevik.benben.http.repository.rx.RxSchedulersHelper;
import com.zenvevik.benben.pop.DeleteNotePop;
import com.zenvevik.benben.ui.adapter.NoteHistoryAdapter;
import com.zenvevik.benben.utils.DensityUtil;
import com.fondesa.recyclerviewdivider.DividerBuilder;

import java.util.List;

public class HistoryFragment extends Fragment {

    /**
     * Retrofit proxy created in onCreateView; getData and deleteNote both go through it, so it
     * must be set before either runs.
     */
    private Api dao;
    private RecyclerView rvNote;
    private NoteHistoryAdapter noteHistoryAdapter;
    private DeleteNotePop deleteNotePop;

    /**
     * Build the fragment through this factory so getSectionId finds section_id in the arguments.
     */
    public static HistoryFragment newInstance(String section_id) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString("section_id", section_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        // Created before getData so the first request has a proxy to go through.
        dao = RetrofitFactory.getInstance(getContext()).create(Api.class);
        initView(view);
        // Loads as soon as the view exists; the page number sent is always 1, so only the first
        // page is ever shown.
        getData();
        return view;
    }

    /**
     * Index of the row whose delete was asked for; -1 until a child view is tapped.
     */
    private int selectPosition = -1;

    private void initView(View view) {

        // One popup serves every row; its sure callback deletes whichever row selectPosition names
        // at the moment of confirming.
        deleteNotePop = new DeleteNotePop(getActivity());
        deleteNotePop.setSureListener(new DeleteNotePop.SureListener() {
            @Override
            public void sure() {
                deleteNote();
            }
        });
        rvNote = view.findViewById(R.id.rv_note);
        rvNote.setLayoutManager(new LinearLayoutManager(getContext()));
        noteHistoryAdapter = new NoteHistoryAdapter();

        // Any child-click in a row counts as a delete request. The position is stored before the
        // popup opens because the popup's callback receives no position of its own.
        noteHistoryAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                selectPosition = position;
                deleteNotePop.showPopupWindow();
            }
        });
        rvNote.setAdapter(noteHistoryAdapter);
        // Adds 24dp white gaps before the first row, between rows and after the last, with dip2px
        // turning the 24 into pixels for this screen.
        new DividerBuilder(getContext())
                .showFirstDivider()
                .showLastDivider()
                //设置分隔线的高
                .size(DensityUtil.dip2px(getContext(), 24))
                .color(Color.parseColor("#ffffff"))
                .build().addTo(rvNote);
    }

    private String getSectionId() {
        return getArguments().getString("section_id");
    }

    public void getData() {
        // The response goes through RxBaseFunc and the toMain transformer before reaching the
        // observer.
        dao.getHistoryList(getSectionId(), 1)
                .flatMap(new RxBaseFunc())
                .compose(RxSchedulersHelper.toMain())
                .subscribe(new RxBaseObserver<ApiResponse<List<NoteHistory>>>() {
                    @Override
                    protected void success(ApiResponse<List<NoteHistory>> listApiResponse) {
                        // setNewInstance replaces the adapter's whole list, so a reload drops the
                        // previous rows instead of appending.
                        noteHistoryAdapter.setNewInstance(listApiResponse.getData());
                    }
                });
    }

    public void deleteNote() {
        // Takes the row chosen by the last child-click; the note's id is sent as a string made by
        // appending it to "".
        NoteHistory note = noteHistoryAdapter.getItem(selectPosition);
        dao.deleteNote(note.getId() + "")
                .flatMap(new RxBaseFunc())
                .compose(RxSchedulersHelper.toMain())
                .subscribe(new RxBaseObserver<ApiResponse<Object>>() {
                    @Override
                    protected void success(ApiResponse<Object> listApiResponse) {
                        // Removes the deleted note itself, wherever the list holds it by now.
                        noteHistoryAdapter.remove(note);
                        noteHistoryAdapter.notifyDataSetChanged();
                    }
                });
    }


}
