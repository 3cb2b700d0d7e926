package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Tencent IM's V2TIMGroupManager: member lists of the in-memory groups. */
public class V2TIMGroupManager {
    private static final int PAGE_SIZE = 3;

    V2TIMGroupManager() {
    }

    public void getGroupMemberList(String groupID, int filter, long nextSeq,
                                   final V2TIMValueCallback<V2TIMGroupMemberInfoResult> cb) {
        final V2TIMManager im = V2TIMManager.getInstance();
        V2TIMManager.Group group = im.groups.get(groupID);
        if (group == null) {
            im.post(new Runnable() {
                @Override
                public void run() {
                    if (cb != null) {
                        cb.onError(10010, "group not found");
                    }
                }
            });
            return;
        }
        List<V2TIMGroupMemberFullInfo> matching = new ArrayList<>();
        for (V2TIMGroupMemberFullInfo m : group.members.values()) {
            if (matches(filter, m.getRole())) {
                matching.add(m);
            }
        }
        int start = (int) Math.max(0, nextSeq);
        int end = Math.min(matching.size(), start + PAGE_SIZE);
        List<V2TIMGroupMemberFullInfo> page = new ArrayList<>();
        for (int i = start; i < end; i++) {
            page.add(matching.get(i));
        }
        long next = end < matching.size() ? end : 0;
        final V2TIMGroupMemberInfoResult result = new V2TIMGroupMemberInfoResult(next, page);
        im.post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onSuccess(result);
                }
            }
        });
    }

    private static boolean matches(int filter, int role) {
        switch (filter) {
            case V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ALL:
                return true;
            case V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_OWNER:
                return role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER;
            case V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ADMIN:
                return role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN;
            case V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_COMMON:
                return role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER;
            default:
                return false;
        }
    }
}
