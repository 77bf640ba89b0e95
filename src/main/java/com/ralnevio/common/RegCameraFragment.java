package com.ralnevio.common;

import androidx.fragment.app.Fragment;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Camera contract for subclasses. This class only stores the two flags and defines the callback
 * types.
 */
public abstract class RegCameraFragment extends Fragment {

    /**
     * Stored here only; subclasses decide how these flags change capture.
     */
    protected boolean mSkipFocusingFrames;
    protected boolean mFixedFps;

    public void setSkipFocusingFrames(boolean skipFrames)
    {
        mSkipFocusingFrames = skipFrames;
    }

    public void setFixedFps(boolean fixedFps)
    {
        mFixedFps = fixedFps;
    }

    public abstract boolean checkIfTorchAvailable();

    public abstract void updateFrameResolutionSize(boolean fixFrameResolutionSize);

    public abstract boolean isUpdateSettingsCompleted();

    public abstract boolean isUpdateResolutionCompleted();

    public abstract boolean isMaxPreviewSize();

    public abstract int getCameraOrientation();

    public abstract int getFrameFormat();

    public abstract void flashLight(boolean on);

    public abstract void autoFocus(AutoFocusCallback focusCallback);

    /**
     * Focus region variant; the callback receives whether focusing succeeded.
     */
    public abstract void autoFocus(int x, int y, int width, int height, AutoFocusCallback focusCallback);

    public abstract boolean checkIsAutoFocusAvailable();

    public abstract int getPreviewWidth();

    public abstract int getPreviewHeight();

    public abstract int getPictureWidth();

    public abstract int getPictureHeight();

    public abstract int getFrameWidth();

    public abstract int getFrameHeight();

    public abstract int getCameraFacing();

    public abstract int getCamId();

    /**
     * byte[] keys use identity hashing, so a lookup must pass the same array instance that was
     * stored.
     */
    public abstract Map<byte[], ByteBuffer> getBytesToByteBuffer();

    public abstract void lockCameraSettings();

    public abstract void unlockCameraSettings();

    public abstract double getSensorExposureTime();

    public abstract double getSensorFrameDuration();

    public abstract int getSensorSensitivity();

    /**
     * The shutter callback and the picture callback, which receives the image bytes, are supplied
     * by the caller.
     */
    public abstract void takePicture(ShutterCallback shutterCallback, PictureCallback pictureCallback);

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] bytes);
    }

    public interface AutoFocusCallback {
        void onAutoFocus(boolean success);
    }
}
