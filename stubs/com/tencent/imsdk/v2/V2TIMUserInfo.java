package com.tencent.imsdk.v2;

/** Stand-in for Tencent IM's V2TIMUserInfo: a user's profile. */
public class V2TIMUserInfo {
    String userID;
    String nickName;
    String faceUrl;

    public V2TIMUserInfo(String userID, String nickName, String faceUrl) {
        this.userID = userID;
        this.nickName = nickName;
        this.faceUrl = faceUrl;
    }

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
