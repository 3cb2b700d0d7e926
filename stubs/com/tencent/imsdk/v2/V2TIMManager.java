package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Tencent IM's V2TIMManager: an in-memory IM service shared by this process. */
public class V2TIMManager {
    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMGroupManager GROUP_MANAGER = new V2TIMGroupManager();
    private static final V2TIMSignalingManager SIGNALING_MANAGER = new V2TIMSignalingManager();

    /** A group: members in join order (one info object each) and the texts sent to it. */
    static class Group {
        final LinkedHashMap<String, V2TIMGroupMemberFullInfo> members = new LinkedHashMap<>();
        final List<V2TIMMessage> messages = new ArrayList<>();
    }

    /** A signaling invitation. */
    static class Invite {
        String id;
        String inviter;
        String invitee;
        String data;
        int timeout;
        String state = "pending";
    }

    private int generation;
    private int msgCounter;
    private int inviteCounter;

    String loginUser;
    final Map<String, V2TIMUserInfo> profiles = new HashMap<>();
    final Map<String, Group> groups = new HashMap<>();
    final Map<String, List<V2TIMMessage>> c2c = new HashMap<>();
    final Map<String, List<String>> customSent = new HashMap<>();
    final Map<String, Invite> invites = new LinkedHashMap<>();
    String lastInviteID;
    V2TIMGroupListener groupListener;
    final List<V2TIMSimpleMsgListener> simpleListeners = new ArrayList<>();
    final List<V2TIMSignalingListener> signalingListeners = new ArrayList<>();

    private V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMGroupManager getGroupManager() {
        return GROUP_MANAGER;
    }

    public static V2TIMSignalingManager getSignalingManager() {
        return SIGNALING_MANAGER;
    }

    public boolean initSDK(Context context, int sdkAppID) {
        generation++;
        msgCounter = 0;
        inviteCounter = 0;
        loginUser = null;
        profiles.clear();
        groups.clear();
        c2c.clear();
        customSent.clear();
        invites.clear();
        lastInviteID = null;
        groupListener = null;
        simpleListeners.clear();
        signalingListeners.clear();
        return true;
    }

    public void login(String userID, String userSig, final V2TIMCallback cb) {
        loginUser = userID;
        if (!profiles.containsKey(userID)) {
            profiles.put(userID, new V2TIMUserInfo(userID, userID, ""));
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onSuccess();
                }
            }
        });
    }

    public void joinGroup(String groupID, String message, V2TIMCallback cb) {
        if (loginUser == null) {
            postError(cb, 6014, "not logged in");
            return;
        }
        addMember(groupID, loginUser);
        postSuccess(cb);
    }

    public void quitGroup(String groupID, V2TIMCallback cb) {
        Group group = groups.get(groupID);
        if (loginUser == null || group == null || !group.members.containsKey(loginUser)) {
            postError(cb, 10007, "not a group member");
            return;
        }
        group.members.remove(loginUser);
        postSuccess(cb);
    }

    public void setGroupListener(V2TIMGroupListener l) {
        groupListener = l;
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener l) {
        if (l != null && !simpleListeners.contains(l)) {
            simpleListeners.add(l);
        }
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener l) {
        simpleListeners.remove(l);
    }

    public String sendGroupTextMessage(String text, String groupID, int priority,
                                       final V2TIMValueCallback<V2TIMMessage> cb) {
        Group group = groups.get(groupID);
        V2TIMGroupMemberFullInfo me = (loginUser == null || group == null) ? null : group.members.get(loginUser);
        if (me == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (cb != null) {
                        cb.onError(10007, "not a group member");
                    }
                }
            });
            return null;
        }
        final V2TIMMessage msg = new V2TIMMessage(nextMsgID(), me.getNickName(), null, text);
        group.messages.add(msg);
        postValue(cb, msg);
        return msg.getMsgID();
    }

    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> cb) {
        V2TIMUserInfo me = loginUser == null ? null : profiles.get(loginUser);
        V2TIMMessage msg = new V2TIMMessage(nextMsgID(),
                me == null ? null : me.getNickName(), userID, text);
        c2cHistory(userID).add(msg);
        postValue(cb, msg);
        return msg.getMsgID();
    }

    public String sendC2CCustomMessage(byte[] customData, String userID, V2TIMValueCallback<V2TIMMessage> cb) {
        V2TIMUserInfo me = loginUser == null ? null : profiles.get(loginUser);
        V2TIMMessage msg = new V2TIMMessage(nextMsgID(), me == null ? null : me.getNickName(), userID, null);
        customSent.computeIfAbsent(userID, k -> new ArrayList<>()).add(new String(customData));
        postValue(cb, msg);
        return msg.getMsgID();
    }

    /** Stand-in only: the C2C texts exchanged between the local user and userID, oldest first. */
    public List<V2TIMMessage> getC2CMessages(String userID) {
        List<V2TIMMessage> list = c2c.get(userID);
        return list == null ? new ArrayList<V2TIMMessage>() : new ArrayList<>(list);
    }

    // ---- helpers shared with the group and signaling managers and IMPeer ----

    /** Posts r to the main thread; it is dropped if the service was restarted meanwhile. */
    void post(Runnable r) {
        postDelayed(r, 0);
    }

    void postDelayed(final Runnable r, long delayMillis) {
        final int gen = generation;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gen == generation) {
                    r.run();
                }
            }
        }, delayMillis);
    }

    void postSuccess(final V2TIMCallback cb) {
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onSuccess();
                }
            }
        });
    }

    void postError(final V2TIMCallback cb, final int code, final String desc) {
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onError(code, desc);
                }
            }
        });
    }

    private <T> void postValue(final V2TIMValueCallback<T> cb, final T value) {
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onSuccess(value);
                }
            }
        });
    }

    String nextMsgID() {
        msgCounter++;
        return "msg-" + msgCounter;
    }

    String nextInviteID() {
        inviteCounter++;
        return "invite-" + inviteCounter;
    }

    V2TIMUserInfo profile(String userID) {
        V2TIMUserInfo p = profiles.get(userID);
        return p != null ? p : new V2TIMUserInfo(userID, userID, "");
    }

    List<V2TIMMessage> c2cHistory(String userID) {
        return c2c.computeIfAbsent(userID, k -> new ArrayList<>());
    }

    boolean isLocalMember(String groupID) {
        Group group = groups.get(groupID);
        return loginUser != null && group != null && group.members.containsKey(loginUser);
    }

    /** Adds userID to the group (created if absent); returns its info object, or null if already a member. */
    V2TIMGroupMemberFullInfo addMember(String groupID, String userID) {
        Group group = groups.get(groupID);
        if (group == null) {
            group = new Group();
            groups.put(groupID, group);
        }
        if (group.members.containsKey(userID)) {
            return null;
        }
        int role = group.members.isEmpty() ? V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER
                : V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER;
        V2TIMUserInfo p = profile(userID);
        V2TIMGroupMemberFullInfo info = new V2TIMGroupMemberFullInfo(userID, p.getNickName(), p.getFaceUrl(), role);
        group.members.put(userID, info);
        return info;
    }

    /** Snapshot of the simple message listeners, for delivery. */
    List<V2TIMSimpleMsgListener> simpleListenersCopy() {
        return new ArrayList<>(simpleListeners);
    }

    /** Snapshot of the signaling listeners, for delivery. */
    List<V2TIMSignalingListener> signalingListenersCopy() {
        return new ArrayList<>(signalingListeners);
    }
}
