/*
 * Shows a grid of picked images. Items flagged as add show a fixed add icon with no delete button;
 * the others load their path with Glide and show a delete button. Taps on the image and on delete
 * go to the child-click listener, and getImageSize counts only real images.
 */
package com.zenvevik.benben.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenvevik.benben.R;
import com.zenvevik.benben.bean.SelectImage;

public class SelectImageAdapter extends BaseQuickAdapter<SelectImage, BaseViewHolder> {

    public SelectImageAdapter() {
        super(R.layout.item_select_image);
        // The add tile is tapped through iv_image too, so the listener must check the item's add
        // flag to tell picking from viewing.
        addChildClickViewIds(R.id.iv_image, R.id.iv_delete);
    }

    @Override
    protected void convert(BaseViewHolder holder, SelectImage item) {
        ImageView imageView = holder.getView(R.id.iv_image);
        if (!item.isAdd()) {
            Glide.with(getContext()).load(item.getImagePath()).into(imageView);
            // setGone(false) shows the delete icon, and the other branch hides it, so add tiles
            // cannot be deleted.
            holder.setGone(R.id.iv_delete, false);
        } else {
            imageView.setImageResource(R.mipmap.ic_add_image);
            holder.setGone(R.id.iv_delete, true);
        }
    }

    /**
     * 获取图片数量（不含添加按钮）
     */
    public int getImageSize() {
        // Walks every item, counting only non-add items; three photos plus one add tile gives 3.
        int size = 0;
        for (int i = 0; i < getItemCount(); i++) {
            if (!getItem(i).isAdd()) {
                size++;
            }
        }
        return size;
    }
}
