package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the other users of Tencent IM (teacher, classmates): not part of the real SDK.
 * Each action reaches the local user's listeners on the main thread, after the call returns.
 */
public class IMPeer {
    private IMPeer() {
    }

    /** Registers (or updates) a user's profile; existing member entries are updated in place. */
    public static void user(String userID, String nickName, String faceUrl) {
        V2TIMManager im = V2TIMManager.getInstance();
        im.profiles.put(userID, new V2TIMUserInfo(userID, nickName, faceUrl));
        for (V2TIMManager.Group group : im.groups.values()) {
            V2TIMGroupMemberFullInfo m = group.members.get(userID);
            if (m != null) {
                m.nickName = nickName;
                m.faceUrl = faceUrl;
            }
        }
    }

    /** userID joins the group (created if absent); the local user's group listener hears of it. */
    public static void join(final String groupID, String userID) {
        final V2TIMManager im = V2TIMManager.getInstance();
        final V2TIMGroupMemberFullInfo info = im.addMember(groupID, userID);
        if (info == null || userID.equals(im.loginUser) || !im.isLocalMember(groupID)) {
            return;
        }
        im.post(new Runnable() {
            @Override
            public void run() {
                V2TIMGroupListener l = im.groupListener;
                if (l != null) {
                    List<V2TIMGroupMemberInfo> list = new ArrayList<>();
                    list.add(info);
                    l.onMemberEnter(groupID, list);
                }
            }
        });
    }

    /** userID leaves the group; the local user's group listener hears of it. */
    public static void leave(final String groupID, String userID) {
        final V2TIMManager im = V2TIMManager.getInstance();
        V2TIMManager.Group group = im.groups.get(groupID);
        if (group == null) {
            return;
        }
        final V2TIMGroupMemberFullInfo info = group.members.remove(userID);
        if (info == null || userID.equals(im.loginUser) || !im.isLocalMember(groupID)) {
            return;
        }
        im.post(new Runnable() {
            @Override
            public void run() {
                V2TIMGroupListener l = im.groupListener;
                if (l != null) {
                    l.onMemberLeave(groupID, info);
                }
            }
        });
    }

    /** userID sends a text to the group; the local user receives it if in the group. */
    public static void sendGroupText(final String groupID, String userID, final String text) {
        final V2TIMManager im = V2TIMManager.getInstance();
        V2TIMManager.Group group = im.groups.get(groupID);
        if (group == null) {
            return;
        }
        V2TIMGroupMemberFullInfo member = group.members.get(userID);
        if (member == null) {
            V2TIMUserInfo p = im.profile(userID);
            member = new V2TIMGroupMemberFullInfo(userID, p.getNickName(), p.getFaceUrl(),
                    V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER);
        }
        final V2TIMMessage msg = new V2TIMMessage(im.nextMsgID(), member.getNickName(), null, text);
        group.messages.add(msg);
        if (userID.equals(im.loginUser) || !im.isLocalMember(groupID)) {
            return;
        }
        final V2TIMGroupMemberInfo sender = member;
        im.post(new Runnable() {
            @Override
            public void run() {
                for (V2TIMSimpleMsgListener l : im.simpleListenersCopy()) {
                    l.onRecvGroupTextMessage(msg.getMsgID(), groupID, sender, text);
                }
            }
        });
    }

    /** fromUserID sends a one-to-one text to the local user. */
    public static void sendC2CText(String fromUserID, final String text) {
        final V2TIMManager im = V2TIMManager.getInstance();
        final V2TIMUserInfo sender = im.profile(fromUserID);
        final V2TIMMessage msg = new V2TIMMessage(im.nextMsgID(), sender.getNickName(), fromUserID, text);
        im.c2cHistory(fromUserID).add(msg);
        im.post(new Runnable() {
            @Override
            public void run() {
                for (V2TIMSimpleMsgListener l : im.simpleListenersCopy()) {
                    l.onRecvC2CTextMessage(msg.getMsgID(), sender, text);
                }
            }
        });
    }

    /** fromUserID sends a one-to-one custom message to the local user. */
    public static void sendC2CCustom(String fromUserID, final byte[] data) {
        final V2TIMManager im = V2TIMManager.getInstance();
        final V2TIMUserInfo sender = im.profile(fromUserID);
        final String msgID = im.nextMsgID();
        im.post(new Runnable() {
            @Override
            public void run() {
                for (V2TIMSimpleMsgListener l : im.simpleListenersCopy()) {
                    l.onRecvC2CCustomMessage(msgID, sender, data);
                }
            }
        });
    }

    /** The invitee accepts a pending invitation; false (and nothing happens) if not pending. */
    public static boolean accept(String inviteID, String data) {
        return answer(inviteID, data, true);
    }

    /** The invitee rejects a pending invitation; false (and nothing happens) if not pending. */
    public static boolean reject(String inviteID, String data) {
        return answer(inviteID, data, false);
    }

    private static boolean answer(final String inviteID, final String data, final boolean accepted) {
        final V2TIMManager im = V2TIMManager.getInstance();
        final V2TIMManager.Invite inv = im.invites.get(inviteID);
        if (inv == null || !"pending".equals(inv.state)) {
            return false;
        }
        inv.state = accepted ? "accepted" : "rejected";
        im.post(new Runnable() {
            @Override
            public void run() {
                for (V2TIMSignalingListener l : im.signalingListenersCopy()) {
                    if (accepted) {
                        l.onInviteeAccepted(inviteID, inv.invitee, data);
                    } else {
                        l.onInviteeRejected(inviteID, inv.invitee, data);
                    }
                }
            }
        });
        return true;
    }

    public static String lastInviteID() {
        return V2TIMManager.getInstance().lastInviteID;
    }

    public static String inviteData(String inviteID) {
        V2TIMManager.Invite inv = V2TIMManager.getInstance().invites.get(inviteID);
        return inv == null ? null : inv.data;
    }

    /** "pending", "accepted", "rejected", "cancelled" or "timeout"; null if unknown. */
    public static String inviteState(String inviteID) {
        V2TIMManager.Invite inv = V2TIMManager.getInstance().invites.get(inviteID);
        return inv == null ? null : inv.state;
    }

    /** The timeout in seconds given to invite; 0 if unknown. */
    public static int inviteTimeout(String inviteID) {
        V2TIMManager.Invite inv = V2TIMManager.getInstance().invites.get(inviteID);
        return inv == null ? 0 : inv.timeout;
    }

    /** Member user ids in join order; empty if the group does not exist. */
    public static List<String> groupMemberIDs(String groupID) {
        V2TIMManager.Group group = V2TIMManager.getInstance().groups.get(groupID);
        return group == null ? new ArrayList<String>() : new ArrayList<>(group.members.keySet());
    }

    /** Texts sent to the group (by anyone), in order. */
    public static List<String> groupTexts(String groupID) {
        List<String> texts = new ArrayList<>();
        V2TIMManager.Group group = V2TIMManager.getInstance().groups.get(groupID);
        if (group != null) {
            for (V2TIMMessage m : group.messages) {
                texts.add(m.getText());
            }
        }
        return texts;
    }

    /** Custom messages that the local user sent to userID, as strings, in order. */
    public static List<String> customSentTo(String userID) {
        List<String> sent = V2TIMManager.getInstance().customSent.get(userID);
        return sent == null ? new ArrayList<String>() : new ArrayList<>(sent);
    }

    /** Texts exchanged between the local user and userID, in order. */
    public static List<String> c2cTexts(String userID) {
        List<String> texts = new ArrayList<>();
        for (V2TIMMessage m : V2TIMManager.getInstance().getC2CMessages(userID)) {
            texts.add(m.getText());
        }
        return texts;
    }
}
