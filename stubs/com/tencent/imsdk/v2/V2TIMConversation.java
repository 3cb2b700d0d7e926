package com.tencent.imsdk.v2;

/** Stand-in for Tencent IM's V2TIMConversation: only the conversation type constants. */
public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;
}
