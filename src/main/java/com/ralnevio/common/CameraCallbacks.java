package com.ralnevio.common;

/**
 * Implemented by the frame consumer. isFocusMoving lets it report focus state back.
 */
public interface CameraCallbacks {
    void onCameraOpened(boolean useCorrectOrientation);

    void onFrame(byte[] frame);

    boolean isFocusMoving();
}
