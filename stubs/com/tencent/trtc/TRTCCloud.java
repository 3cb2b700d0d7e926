package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Tencent TRTC's TRTCCloud: keeps the call state, renders and sends nothing. */
public class TRTCCloud {
    private static TRTCCloud sInstance;

    private final TXDeviceManager deviceManager = new TXDeviceManager() {
    };
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams params;
    private boolean inRoom;
    private boolean localAudioOn;
    private boolean localAudioMuted;
    private int audioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
    private TXCloudVideoView previewView;

    private TRTCCloud() {
    }

    /**
     * The context is ignored here, unlike TRTC, which uses it to set up the SDK.
     */
    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public static synchronized void destroySharedInstance() {
        sInstance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /**
     * Real TRTC reports in onEnterRoom the milliseconds taken on success or a negative error code;
     * this stub connects to nothing and always posts 1 on the main thread.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        this.params = params;
        this.inRoom = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEnterRoom(1);
                }
            }
        });
    }

    public void exitRoom() {
        // Leaving the room also releases the microphone and camera.
        inRoom = false;
        localAudioOn = false;
        previewView = null;
        remoteViews.clear();
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        deviceManager.switchCamera(frontCamera);
        previewView = view;
    }

    public void stopLocalPreview() {
        previewView = null;
    }

    /**
     * The quality is ignored; the stub keeps only an on/off flag.
     */
    public void startLocalAudio(int quality) {
        localAudioOn = true;
    }

    public void stopLocalAudio() {
        localAudioOn = false;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void setAudioRoute(int route) {
        audioRoute = route;
    }

    /**
     * The stream type is ignored and nothing is played; the view is only remembered.
     */
    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    // ---- state getters for tests ----

    public boolean isInRoom() {
        return inRoom;
    }

    public TRTCCloudDef.TRTCParams getParams() {
        return params;
    }

    public boolean isLocalAudioOn() {
        return localAudioOn;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public int getAudioRoute() {
        return audioRoute;
    }

    public TXCloudVideoView getPreviewView() {
        return previewView;
    }

    public boolean isFrontCamera() {
        return deviceManager.isFrontCamera();
    }

    public TXCloudVideoView getRemoteView(String userId) {
        return remoteViews.get(userId);
    }

    // ---- playing the remote side ----

    /** A remote user's video turns on or off; the listener hears of it on the main thread. */
    public void remoteUserVideo(final String userId, final boolean available) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUserVideoAvailable(userId, available);
                }
            }
        });
    }

    /** A remote user leaves: its remote view is dropped and the listener hears of it. */
    public void remoteUserLeave(final String userId, final int reason) {
        remoteViews.remove(userId);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRemoteUserLeaveRoom(userId, reason);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
