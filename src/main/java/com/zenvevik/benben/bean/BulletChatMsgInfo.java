package com.zenvevik.benben.bean;

/**
 * One bullet chat line: the text and who sent it.
 */
public class BulletChatMsgInfo {
    private String msg;
    private String nickname;

    public BulletChatMsgInfo(String msg, String nickname) {
        this.msg = msg;
        this.nickname = nickname;
    }

    public String getMsg() {
        return msg;
    }

    public String getNickname() {
        return nickname;
    }
}
