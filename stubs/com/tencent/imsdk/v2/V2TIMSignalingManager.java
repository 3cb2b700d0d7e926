package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Tencent IM's V2TIMSignalingManager: in-memory call invitations. */
public class V2TIMSignalingManager {
    V2TIMSignalingManager() {
    }

    public void addSignalingListener(V2TIMSignalingListener l) {
        List<V2TIMSignalingListener> list = V2TIMManager.getInstance().signalingListeners;
        if (l != null && !list.contains(l)) {
            list.add(l);
        }
    }

    public void removeSignalingListener(V2TIMSignalingListener l) {
        V2TIMManager.getInstance().signalingListeners.remove(l);
    }

    /**
     * The Tencent IM SDK sends the invitation to the invitee and later tells it of a cancel; this
     * stub only keeps invitations in memory, so no invitee ever hears of either.
     */
    public String invite(String invitee, String data, boolean onlineUserOnly,
                         V2TIMOfflinePushInfo offlinePushInfo, int timeout, V2TIMCallback cb) {
        final V2TIMManager im = V2TIMManager.getInstance();
        final V2TIMManager.Invite inv = new V2TIMManager.Invite();
        inv.id = im.nextInviteID();
        inv.inviter = im.loginUser;
        inv.invitee = invitee;
        inv.data = data;
        inv.timeout = timeout;
        im.invites.put(inv.id, inv);
        im.lastInviteID = inv.id;
        im.postSuccess(cb);
        if (timeout > 0) {
            im.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!"pending".equals(inv.state) || im.invites.get(inv.id) != inv) {
                        return;
                    }
                    inv.state = "timeout";
                    for (V2TIMSignalingListener l : im.signalingListenersCopy()) {
                        List<String> invitees = new ArrayList<>();
                        invitees.add(inv.invitee);
                        l.onInvitationTimeout(inv.id, invitees);
                    }
                }
            }, timeout * 1000L);
        }
        return inv.id;
    }

    public void cancel(String inviteID, String data, V2TIMCallback cb) {
        V2TIMManager im = V2TIMManager.getInstance();
        V2TIMManager.Invite inv = im.invites.get(inviteID);
        if (inv == null || !"pending".equals(inv.state)) {
            im.postError(cb, 8010, "invitation not found");
            return;
        }
        inv.state = "cancelled";
        im.postSuccess(cb);
    }
}
