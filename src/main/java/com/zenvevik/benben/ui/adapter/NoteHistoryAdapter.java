/*
 * Lists note history entries, each with its time, prefixed content, label name and an optional
 * five-column image grid. Each row's view holder builds its own nested RecyclerView,
 * NoteImageAdapter and divider once, when it is created. convert then only swaps the inner
 * adapter's data, so a grid is reused along with its row. Taps on the delete icon go to the base
 * adapter's child-click listener.
 */
package com.zenvevik.benben.ui.adapter;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenvevik.benben.R;
import com.zenvevik.benben.bean.NoteHistory;
import com.zenvevik.benben.utils.DensityUtil;
import com.fondesa.recyclerviewdivider.DividerBuilder;

public class NoteHistoryAdapter extends BaseQuickAdapter<NoteHistory, NoteHistoryAdapter.MyViewHolder> {

    public NoteHistoryAdapter() {
        super(R.layout.item_note_history);
        // Registers iv_delete so its taps reach the child-click listener rather than the row
        // click.
        addChildClickViewIds(R.id.iv_delete);
    }

    /**
     * Not static, so getContext() reaches the enclosing adapter's context.
     */
    public class MyViewHolder extends BaseViewHolder {

        private final RecyclerView rvImage;
        private final NoteImageAdapter noteImageAdapter;

        public MyViewHolder(View itemView) {
            super(itemView);
            rvImage = itemView.findViewById(R.id.rv_image);
            noteImageAdapter = new NoteImageAdapter();
            // Five images per row, with a 12dp divider in #F6F7F9 between cells.
            rvImage.setLayoutManager(new GridLayoutManager(getContext(), 5));
            rvImage.setAdapter(noteImageAdapter);
            new DividerBuilder(getContext())
                    .size(DensityUtil.dip2px(getContext(), 12))
                    .color(Color.parseColor("#F6F7F9"))
                    .build()
                    .addTo(rvImage);
        }
    }

    @Override
    protected void convert(MyViewHolder holder, NoteHistory item) {
        holder.setText(R.id.tv_time, item.getTime());
        holder.setText(R.id.tv_note, "笔记内容：" + item.getContent());
        holder.setText(R.id.tv_lab, item.getLabel_name());

        // A null or empty image list hides the grid. Without the GONE branch, a recycled row would
        // still show the previous note's images; the inner adapter keeps that old data while it is
        // hidden.
        if (item.getImage() != null && item.getImage().size() != 0) {
            holder.rvImage.setVisibility(View.VISIBLE);
            holder.noteImageAdapter.setNewInstance(item.getImage());
        } else {
            holder.rvImage.setVisibility(View.GONE);
        }
    }
}
