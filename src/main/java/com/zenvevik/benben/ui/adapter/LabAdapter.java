/*
 * Shows each label as text whose background switches between a selected and a normal drawable,
 * based on the item's select flag. Changing the flag has no visible effect until the item is bound
 * again.
 */
package com.zenvevik.benben.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenvevik.benben.R;
import com.zenvevik.benben.bean.LabInfo;

public class LabAdapter extends BaseQuickAdapter<LabInfo, BaseViewHolder> {

    public LabAdapter() {
        super(R.layout.item_lab);
    }

    @Override
    protected void convert(BaseViewHolder holder, LabInfo item) {
        holder.setText(R.id.tv_lab, item.getName());
        // Both branches set a background, so a recycled holder never keeps the previous item's
        // drawable.
        if (item.isSelect()) {
            holder.setBackgroundResource(R.id.tv_lab, R.drawable.bg_lab_select);
        } else {
            holder.setBackgroundResource(R.id.tv_lab, R.drawable.bg_lab);
        }
    }
}
