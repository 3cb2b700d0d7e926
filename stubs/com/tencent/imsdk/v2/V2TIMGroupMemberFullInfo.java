package com.tencent.imsdk.v2;

/** Stand-in for Tencent IM's V2TIMGroupMemberFullInfo: a group member with its role. */
public class V2TIMGroupMemberFullInfo extends V2TIMGroupMemberInfo {
    public static final int V2TIM_GROUP_MEMBER_FILTER_ALL = 0x00;
    public static final int V2TIM_GROUP_MEMBER_FILTER_OWNER = 0x01;
    public static final int V2TIM_GROUP_MEMBER_FILTER_ADMIN = 0x02;
    public static final int V2TIM_GROUP_MEMBER_FILTER_COMMON = 0x04;

    public static final int V2TIM_GROUP_MEMBER_ROLE_MEMBER = 200;
    public static final int V2TIM_GROUP_MEMBER_ROLE_ADMIN = 300;
    public static final int V2TIM_GROUP_MEMBER_ROLE_OWNER = 400;

    int role;

    V2TIMGroupMemberFullInfo(String userID, String nickName, String faceUrl, int role) {
        super(userID, nickName, faceUrl);
        this.role = role;
    }

    public int getRole() {
        return role;
    }
}
