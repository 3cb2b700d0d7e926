package com.tencent.imsdk.v2;

/** Stand-in for Tencent IM's V2TIMMessage: one text message. */
public class V2TIMMessage {
    public static final int V2TIM_PRIORITY_DEFAULT = 0;
    public static final int V2TIM_PRIORITY_HIGH = 1;
    public static final int V2TIM_PRIORITY_NORMAL = 2;
    public static final int V2TIM_PRIORITY_LOW = 3;

    /**
     * Keeps four strings fixed at construction, while the SDK's message also carries a timestamp,
     * a send status and typed elements.
     */
    private final String msgID;
    private final String nickName;
    private final String userID;
    private final String text;

    V2TIMMessage(String msgID, String nickName, String userID, String text) {
        this.msgID = msgID;
        this.nickName = nickName;
        this.userID = userID;
        this.text = text;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserID() {
        return userID;
    }

    /** Stand-in only: the message text. */
    public String getText() {
        return text;
    }
}
