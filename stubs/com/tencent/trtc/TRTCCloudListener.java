/*
 * TRTC's listener also has onExitRoom and others, absent here.
 */
package com.tencent.trtc;

import android.os.Bundle;

/** Stand-in for Tencent TRTC's TRTCCloudListener: room events. */
public abstract class TRTCCloudListener {
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onEnterRoom(long result) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onUserAudioAvailable(String userId, boolean available) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }
}
