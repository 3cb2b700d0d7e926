package com.tencent.qcloud.tim.uikit.modules.chat.base;

/** Stand-in for Tencent TUIKit's ChatInfo: which conversation a chat screen shows. */
public class ChatInfo {
    private int type;
    private String id;
    private String chatName;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getChatName() {
        return chatName;
    }
}
