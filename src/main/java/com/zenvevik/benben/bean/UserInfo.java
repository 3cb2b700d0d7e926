package com.zenvevik.benben.bean;

/**
 * The logged-in user, stored in Hawk under "userInfo" by the uni-app side.
 */
public class UserInfo {
    private String head_img;
    private String user_nickname;

    public UserInfo(String head_img, String user_nickname) {
        this.head_img = head_img;
        this.user_nickname = user_nickname;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getUser_nickname() {
        return user_nickname;
    }
}
