/*
 * Shows up to five distinct audience avatars as 20dp round images, laid out left to right with
 * each one 12dp further along than the last. The member list and the child views stay in the same
 * order, index for index. removeAudience relies on that order to drop an avatar and shift the ones
 * after it, then optionally fills the space with a substitute.
 */
package com.zenvevik.benben.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zenvevik.benben.utils.DensityUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 现在参与直播的用户列表
 */
public class AudienceListView extends RelativeLayout {

    /**
     * Shown members in child-view order; addAudience keeps it at five entries or fewer.
     */
    private List<V2TIMGroupMemberInfo> audienceInfoList = new ArrayList<>();

    public AudienceListView(Context context) {
        this(context, null);
    }

    public AudienceListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudienceListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void addAudience(V2TIMGroupMemberInfo info) {
        // The sixth and later members are dropped, not queued, so they appear only if passed in
        // again later, for example as a substitute.
        if (audienceInfoList.size() >= 5) {
            return;
        }
        // Duplicates are matched by user ID, so a member who joins again is not shown twice.
        for (int i = 0; i < audienceInfoList.size(); i++) {
            if (audienceInfoList.get(i).getUserID().equals(info.getUserID())) {
                return;
            }
        }
        audienceInfoList.add(info);

        RoundedImageView imageView = new RoundedImageView(getContext());
        imageView.setOval(true);
        Glide.with(getContext()).load(info.getFaceUrl()).into(imageView);

        Log.i("audience_debug","用户头像 ： "+info.getFaceUrl());

        int size = DensityUtil.dip2px(getContext(), 20);
        LayoutParams params = new LayoutParams(size, size);
        // The offset uses the new list size: the first avatar sits at 0, the second at 12dp, the
        // fifth at 48dp. Being 20dp wide, each avatar overlaps the previous one by 8dp.
        int leftMargin = DensityUtil.dip2px(getContext(), 12) * (audienceInfoList.size() - 1);
        params.leftMargin = leftMargin;
        addView(imageView, params);
    }

    /**
     * A leaver who is not shown is ignored. The substitute still goes through the five-item limit
     * and the duplicate check.
     */
    public void removeAudience(V2TIMGroupMemberInfo leaver, V2TIMGroupMemberInfo substitute) {
        // -1 means the leaver is not among the shown avatars.
        int index = -1;
        for (int i = 0; i < audienceInfoList.size(); i++) {
            if (audienceInfoList.get(i).getUserID().equals(leaver.getUserID())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            audienceInfoList.remove(index);
            // Relies on list index and child index matching; any other child view added to this
            // layout would break that.
            removeViewAt(index);
            // The avatars after it move up a place, keeping the 12dp steps.
            for (int i = index; i < getChildCount(); i++) {
                LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
                // Removing the second of four avatars leaves the remaining three at 0, 12 and
                // 24dp.
                params.leftMargin = DensityUtil.dip2px(getContext(), 12) * i;
                getChildAt(i).setLayoutParams(params);
            }
        }
        // The substitute is appended after the others. With three avatars left, it lands at 36dp.
        if (substitute != null) {
            addAudience(substitute);
        }
    }

    public void addAudienceList(List<V2TIMGroupMemberInfo> infoList) {
        // Each member goes through addAudience, so only the first five distinct ones in list order
        // are shown.
        for (int i = 0; i < infoList.size(); i++) {
            addAudience(infoList.get(i));
        }
    }

}
