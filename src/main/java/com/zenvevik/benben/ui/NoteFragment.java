/*
 * Lets the user write a note for the section passed in its arguments, choose one label from a
 * horizontal list, and attach up to five photos shown in a three-column grid whose last tile is an
 * "add" placeholder. onCreateView builds the Api client, wires the views in initView and then
 * loads labels with getData, so dao exists before any request runs. Saving checks the label and
 * text, then posts the note either directly or after compressing and uploading the images and
 * joining the returned paths. A successful save finishes the host activity.
 */
package com.zenvevik.benben.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.zenvevik.benben.R;
import com.zenvevik.benben.bean.LabInfo;
import com.zenvevik.benben.bean.SelectImage;
import com.zenvevik.benben.bean.UploadImage;
import com.zenvevik.benben.http.Api;
import com.zenvevik.benben.http.repository.dao.ApiResponse;
import com.zenvevik.benben.http.repository.retrofit.RetrofitFactory;
import com.zenvevik.benben.http.repository.rx.RxBaseFunc;
import com.zenvevik.benben.http.repository.rx.RxBaseObserver;
import com.zenvevik.benben.http.repository.rx.RxSchedulersHelper;
import com.zenvevik.benben.pop.AddLabPop;
import com.zenvevik.benben.ui.adapter.LabAdapter;
import com.zenvevik.benben.ui.adapter.SelectImageAdapter;
import com.zenvevik.benben.utils.DensityUtil;
import com.zenvevik.benben.utils.GlideEngine;
import com.zenvevik.benben.utils.UploadUtils;
import com.fondesa.recyclerviewdivider.DividerBuilder;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;

public class NoteFragment extends Fragment {

    /**
     * Retrofit service created in onCreateView before initView and getData run; every request in
     * this class goes through it.
     */
    private Api dao;
    private LabAdapter labAdapter;
    private AddLabPop addLabPop;
    private RecyclerView rvImage;
    private EditText etNote;
    private TextView tvNum;
    private SelectImageAdapter selectImageAdapter;

    /**
     * Stores the section id under the "section_id" key, which getSectionId reads back when a note
     * is posted.
     */
    public static NoteFragment newInstance(String section_id) {
        NoteFragment fragment = new NoteFragment();
        Bundle bundle = new Bundle();
        bundle.putString("section_id", section_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String getSectionId() {
        return getArguments().getString("section_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note, container, false);
        dao = RetrofitFactory.getInstance(getContext()).create(Api.class);
        initView(view);
        getData();
        return view;
    }

    /**
     * Fetches the label list and replaces the adapter's data with it, so any earlier selection is
     * lost.
     */
    private void getData() {
        dao.getLabList()
                .flatMap(new RxBaseFunc())
                .compose(RxSchedulersHelper.toMain())
                .subscribe(new RxBaseObserver<ApiResponse<List<LabInfo>>>() {
                    @Override
                    protected void success(ApiResponse<List<LabInfo>> value) {
                        labAdapter.setNewInstance(value.getData());
                    }
                });
    }

    /**
     * Creates a label, then chains a fresh label-list request only after the create call passes
     * RxBaseFunc, so the list shown includes the new label.
     */
    private void addLab(String str) {
        dao.addLab(str)
                .flatMap(new RxBaseFunc())
                .flatMap(new Function<ApiResponse<Object>, ObservableSource<ApiResponse<List<LabInfo>>>>() {
                    @Override
                    public ObservableSource<ApiResponse<List<LabInfo>>> apply(ApiResponse<Object> objectApiResponse) throws Exception {
                        return dao.getLabList()
                                .flatMap(new RxBaseFunc());
                    }
                })
                .compose(RxSchedulersHelper.toMain())
                .subscribe(new RxBaseObserver<ApiResponse<List<LabInfo>>>() {
                    @Override
                    protected void success(ApiResponse<List<LabInfo>> value) {
                        labAdapter.setNewInstance(value.getData());
                    }
                });
    }

    /**
     * Binds views and listeners, sets up the label list, the add-label popup and the image grid
     * seeded with a single add tile.
     */
    private void initView(View view) {
        RecyclerView rv_lab = view.findViewById(R.id.rv_lab);
        rvImage = view.findViewById(R.id.rv_image);
        etNote = view.findViewById(R.id.et_note);
        tvNum = view.findViewById(R.id.tv_num);
        view.findViewById(R.id.tv_save).setOnClickListener(v -> addNote());
        view.findViewById(R.id.tv_close).setOnClickListener(v -> {
            getActivity().finish();
        });
        etNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Counts the raw text, spaces included, while addNote trims before checking for empty
            // content.
            @Override
            public void afterTextChanged(Editable s) {
                int length = etNote.getText().length();
                tvNum.setText(length + "");
            }
        });

        view.findViewById(R.id.iv_add_lab).setOnClickListener(v -> {
            addLabPop.showPopupWindow();
        });

        rv_lab.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        rv_lab.setAdapter(labAdapter = new LabAdapter());
        // Clears the flag on every label before setting the tapped one, so at most one label is
        // selected when addNote scans the list.
        labAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                for (int i = 0; i < labAdapter.getItemCount(); i++) {
                    labAdapter.getItem(i).setSelect(false);
                }
                labAdapter.getItem(position).setSelect(true);
                labAdapter.notifyDataSetChanged();
            }
        });
        new DividerBuilder(getContext())
                .size(DensityUtil.dip2px(getContext(), 12))
                .color(Color.parseColor("#ffffff"))
                .build()
                .addTo(rv_lab);

        addLabPop = new AddLabPop(getContext());
        // Confirming the popup sends the entered text to addLab.
        addLabPop.setSureListener(new AddLabPop.SureListener() {
            @Override
            public void sure(String str) {
                addLab(str);
            }
        });

        selectImageAdapter = new SelectImageAdapter();
        rvImage.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rvImage.setAdapter(selectImageAdapter);
        // The grid starts with only the add tile; picked photos are inserted in front of it.
        selectImageAdapter.addData(new SelectImage(true, ""));
        selectImageAdapter.notifyDataSetChanged();
        new DividerBuilder(getContext())
                .size(DensityUtil.dip2px(getContext(), 10))
                .color(Color.parseColor("#ffffff"))
                .build()
                .addTo(rvImage);

        selectImageAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the add tile opens the picker; tapping an image tile does nothing.
                switch (view.getId()) {
                    case R.id.iv_delete:
                        deleteImage(position);
                        break;
                    case R.id.iv_image:
                        if (selectImageAdapter.getItem(position).isAdd()) {
                            selectPhoto();
                        }
                        break;
                }
            }
        });
    }

    /**
     * After a removal, appends an add tile when fewer than five images remain and the last item is
     * not already one; for example, deleting one of five images, with no tile shown, leaves four
     * and brings the tile back.
     */
    private void deleteImage(int position) {
        selectImageAdapter.removeAt(position);
        selectImageAdapter.notifyDataSetChanged();
        if (selectImageAdapter.getImageSize() < 5 && !selectImageAdapter.getItem(selectImageAdapter.getItemCount() - 1).isAdd()) {
            selectImageAdapter.addData(new SelectImage(true, ""));
        }
    }

    /**
     * Limits the picker to the free slots: with two images already chosen, up to three more may be
     * picked; request code 1000 is the one onActivityResult matches.
     */
    private void selectPhoto() {
        int imageSize = selectImageAdapter.getImageSize();
        EasyPhotos.createAlbum(this, true, false, GlideEngine.getInstance())
                .setFileProviderAuthority("com.zenvevik.benben.fileprovider")
                .setCount(5 - imageSize)
                .start(1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each photo is inserted at index 0, so the add tile stays last. When the count reaches
        // five, index 5 holds the add tile and it is removed; for example, three images plus the
        // tile, then two picks, gives images at 0 to 4 and the tile at 5.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS);
            for (int i = 0; i < resultPhotos.size(); i++) {
                selectImageAdapter.addData(0, new SelectImage(false, resultPhotos.get(i).path));
            }
            if (selectImageAdapter.getImageSize() >= 5) {
                selectImageAdapter.removeAt(5);
            }
            selectImageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * If several labels were flagged the last one wins, though the click handler keeps only one
     * selected; the label is checked before the content.
     */
    private void addNote() {
        String labId = "";
        String labType = "";
        for (int i = 0; i < labAdapter.getItemCount(); i++) {
            if (labAdapter.getItem(i).isSelect()) {
                labId = labAdapter.getItem(i).getId();
                labType = labAdapter.getItem(i).getType();
            }
        }
        String content = etNote.getText().toString().trim();
        if (TextUtils.isEmpty(labId)) {
            ToastUtil.toastShortMessage("请选择标签");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtil.toastShortMessage("请输入笔记内容");
            return;
        }

        // A zero image count skips compression and upload and posts the note with no image field.
        if (selectImageAdapter.getImageSize() == 0) {
            addNoteNoImage(labId, getSectionId(), content, labType);
        } else {
            addNoteWithImage(labId, getSectionId(), content, labType);
        }
    }

    /**
     * Builds the pipeline: collect paths of every non-add item, compress them with Luban, upload
     * the files, then post the note with the server paths.
     */
    private void addNoteWithImage(final String labelId, final String sectionId, final String content, final String labType) {
        List<String> listImagePath = new ArrayList<>();
        for (int i = 0; i < selectImageAdapter.getItemCount(); i++) {
            if (!selectImageAdapter.getItem(i).isAdd()) {
                listImagePath.add(selectImageAdapter.getItem(i).getImagePath());
            }
        }
        Observable.just(listImagePath)
                .map(new Function<List<String>, List<File>>() {
                    @Override
                    public List<File> apply(List<String> strings) throws Exception {
                        return Luban.with(getActivity()).load(strings).get();
                    }
                })
                .flatMap(new Function<List<File>, ObservableSource<ApiResponse<List<UploadImage>>>>() {
                    @Override
                    public ObservableSource<ApiResponse<List<UploadImage>>> apply(List<File> files) throws Exception {
                        return dao.uploadImage(UploadUtils.getUploadParams(files))
                                .flatMap(new RxBaseFunc());
                    }
                })
                .flatMap(new Function<ApiResponse<List<UploadImage>>, ObservableSource<ApiResponse<Object>>>() {
                    @Override
                    public ObservableSource<ApiResponse<Object>> apply(ApiResponse<List<UploadImage>> listApiResponse) throws Exception {
                        // Each path gets a leading comma and substring(1) drops the first one; for
                        // example, paths a and b give ",a,b" and then "a,b".
                        String imgPath = "";
                        for (int i = 0; i < listApiResponse.getData().size(); i++) {
                            imgPath += "," + listApiResponse.getData().get(i).getPath();
                        }
                        imgPath = imgPath.substring(1, imgPath.length());

                        return dao.addNote(labelId, sectionId, imgPath, content, labType)
                                .flatMap(new RxBaseFunc());
                    }
                })
                .compose(RxSchedulersHelper.toMain())
                .subscribe(new RxBaseObserver<ApiResponse<Object>>() {
                    @Override
                    protected void success(ApiResponse<Object> value) {
                        // Closes the host screen only after the note request succeeds.
                        getActivity().finish();
                    }
                });
    }

    /**
     * Sends null for the image field when no photos are attached.
     */
    private void addNoteNoImage(final String labelId, final String sectionId, final String content, final String labType) {
        dao.addNote(labelId, sectionId, null, content, labType)
                .flatMap(new RxBaseFunc())
                .compose(RxSchedulersHelper.toMain())
                .subscribe(new RxBaseObserver<ApiResponse<Object>>() {
                    @Override
                    protected void success(ApiResponse<Object> value) {
                        getActivity().finish();
                    }
                });
    }
}
