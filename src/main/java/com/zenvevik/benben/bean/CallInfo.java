package com.zenvevik.benben.bean;

/**
 * The invitation's data sent to the teacher as JSON: who calls, which room, voice or video.
 */
public class CallInfo {
    private String avatar;
    private String nickname;
    private int roomId;
    private String callType;

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }
}
