/*
 * Shows each string item as an image that Glide loads into iv_image. It is the inner grid adapter
 * of the note history rows.
 */
package com.zenvevik.benben.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenvevik.benben.R;

public class NoteImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public NoteImageAdapter() {
        super(R.layout.item_note_image);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        ImageView imageView = holder.getView(R.id.iv_image);
        // Glide cancels any earlier load on the same ImageView, so a recycled cell does not end up
        // showing the previous URL's image.
        Glide.with(getContext()).load(item).into(imageView);
    }
}
