/*
 * Lists group members with a one-based sequence number, their nickname, and an avatar that Glide
 * loads from the member's face URL.
 */
package com.zenvevik.benben.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenvevik.benben.R;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;

public class StudentAdapter extends BaseQuickAdapter<V2TIMGroupMemberInfo, BaseViewHolder> {

    public StudentAdapter() {
        super(R.layout.item_student);
    }

    @Override
    protected void convert(BaseViewHolder holder, V2TIMGroupMemberInfo item) {
        // getItemPosition looks the item up in the data list, and adding 1 makes numbering start
        // at 1, so the first member shows "1". The "" + turns the int into text.
        holder.setText(R.id.iv_num, "" + (getItemPosition(item) + 1));
        holder.setText(R.id.tv_student_name, item.getNickName());
        ImageView imageView = holder.getView(R.id.iv_avatar);
        Glide.with(getContext()).load(item.getFaceUrl()).into(imageView);
    }
}
