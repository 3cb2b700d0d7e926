package com.tencent.imsdk.v2;

/** Stand-in for Tencent IM's V2TIMMessage: one text message. */
public class V2TIMMessage {
    public static final int V2TIM_PRIORITY_DEFAULT = 0;
    public static final int V2TIM_PRIORITY_HIGH = 1;
    public static final int V2TIM_PRIORITY_NORMAL = 2;
    public static final int V2TIM_PRIORITY_LOW = 3;

    private final String msgID;
    private final String sender;
    private final String nickName;
    private final String userID;
    private final String groupID;
    private final String text;

    V2TIMMessage(String msgID, String sender, String nickName, String userID, String groupID, String text) {
        this.msgID = msgID;
        this.sender = sender;
        this.nickName = nickName;
        this.userID = userID;
        this.groupID = groupID;
        this.text = text;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getSender() {
        return sender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    /** Stand-in only: the message text. */
    public String getText() {
        return text;
    }
}
