package com.tencent.liteav.device;

/** Stand-in for Tencent TRTC's TXDeviceManager: remembers which camera lens is in use. */
public class TXDeviceManager {
    private boolean frontCamera = true;

    /** Made only by TRTCCloud. */
    protected TXDeviceManager() {
    }

    public int switchCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
        return 0;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }
}
