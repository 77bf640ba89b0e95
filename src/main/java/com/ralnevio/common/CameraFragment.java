/*
 * Drives a camera through the legacy android.hardware.Camera API and hands its preview frames and
 * pictures to the host activity's CameraCallbacks. onResume opens the camera with
 * safeCameraOpenInView, which reads its capabilities and adds a CameraPreview surface. When that
 * surface changes, CameraPreview applies focus, format, sizes and orientation, queues four NV21
 * callback buffers and starts the preview; from then on onPreviewFrame forwards frames and returns
 * each buffer to the camera. The fragment and the inner preview share one Camera.Parameters object
 * (mParams) and a set of flags, some written under the static lock, that decide whether frames are
 * forwarded or full pictures are taken. onPause turns the torch off, then releases the preview
 * before the camera.
 */
package com.ralnevio.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ralnevio.common.enums.CommonKeys;
import com.ralnevio.common.utils.RegulaLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Receives preview frames into reusable buffers as a PreviewCallback, and tracks continuous-focus
 * movement as an AutoFocusMoveCallback.
 */
public class CameraFragment extends RegCameraFragment implements
        Camera.PreviewCallback, Camera.AutoFocusMoveCallback {
    private View fragmentView;
    /**
     * Static, so every instance of this fragment shares the same monitor.
     */
    private static final Object lock = new Object();

    private Camera mCamera;
    private Camera.Parameters mParams;
    private CameraPreview mPreview;
    /**
     * A mCameraId of -1 makes getCameraInstance pick the first back-facing camera and overwrite
     * this field with that camera's real id.
     */
    private int mCameraId, previewFormat, cameraOrientation, cameraFacing;
    private Camera.Size previewSize, pictureSize;
    private CameraCallbacks mCallbacks;
    private boolean isCameraOpened, takingPicture, isTorchAvailable,
            isAutoFocusAvailable, isPreviewReady, isFocusMoving;
    private RelativeLayout previewParent;
    /**
     * False while an autoFocus request is pending; a second request in that time fails at once
     * with false.
     */
    private boolean isAutoFocusReady = true;
    /**
     * False until a camera is opened and while a capture is in flight; it gates both makePhoto and
     * the max-resolution capture in onPreviewFrame.
     */
    private boolean safeToTakePicture = false;
    /**
     * When true, preview frames trigger full captures instead of being forwarded directly;
     * getPictureSize and updateFrameResolutionSize both set it.
     */
    private boolean isMaxFrameResolution = false;
    /**
     * Both completion flags are cleared at the start of an update and set again when it finishes
     * or fails, so callers polling them are not left waiting after an exception.
     */
    private boolean isUpdateResolutionCompleted = false;
    private boolean isUpdateSettingsCompleted = false;

    /**
     * Whole frames per second; setBestPreviewFPS scales them by 1000 to match the camera's range
     * units.
     */
    private static final int MIN_FPS = 30;
    private static final int MAX_FPS = 30;
    private int autoFocusCounter = 0;

    /**
     * Keys are the exact arrays queued with the camera. byte[] does not override equals or
     * hashCode, so lookups match by identity, which is what onPreviewFrame needs to find the array
     * to requeue.
     */
    private Map<byte[], ByteBuffer> mBytesToByteBuffer = new HashMap<>();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        synchronized (lock) {
            // The host activity must implement CameraCallbacks, otherwise this cast throws
            // ClassCastException.
            mCallbacks = (CameraCallbacks) getActivity();
            takingPicture = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as mCameraId survive
        // activity recreation.
        setRetainInstance(true);
        if (getArguments() != null) {
            // Without arguments mCameraId keeps its default of 0, and camera 0 is opened directly.
            mCameraId = getArguments().getInt(CommonKeys.CAMERA_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.reg_fragment_camera, container, false);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // isCameraOpened is cleared by releaseCamera during onPause, so each resume after a pause
        // opens the camera again.
        if ((mCallbacks != null) && !isCameraOpened) {
            isCameraOpened = safeCameraOpenInView(fragmentView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must run before the release: flashLight only acts while isPreviewReady is true, and
        // releasePreview clears it.
        flashLight(false);
        releaseCameraAndPreview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Later callbacks that check mCallbacks for null stop forwarding once it is cleared here.
        mCallbacks = null;
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        // In normal mode a frame is dropped when focusing-frame skipping (mSkipFocusingFrames) is
        // on and both the camera and the callbacks report focus moving; it is also dropped before
        // the preview is ready or while a picture is being taken.
        if (!isMaxFrameResolution) {
            if (mSkipFocusingFrames && isFocusMoving && mCallbacks.isFocusMoving()) {
                RegulaLog.d("Focusing pause, ignoring");
            } else if (isPreviewReady && !takingPicture && mCallbacks != null) {
                mCallbacks.onFrame(data);
            }
        } else if (safeToTakePicture) {
            // In max-resolution mode, each preview frame triggers a full-size capture unless one is
            // running. The preview stops after takePicture, so the callback restarts it before
            // passing the JPEG-sized frame on.
            safeToTakePicture = false;
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] bytes, Camera cam) {
                    RegulaLog.d("onPictureTaken");
                    safeToTakePicture = true;
                    mCamera.startPreview();
                    if (mCallbacks != null) {
                        mCallbacks.onFrame(bytes);
                    }
                }
            });
        }
        // With setPreviewCallbackWithBuffer the camera only fills arrays queued back to it, so
        // every frame's array is returned here through the map lookup, whichever branch ran above.
        camera.addCallbackBuffer(mBytesToByteBuffer.get(data).array());
    }

    @Override
    public void onAutoFocusMoving(boolean start, Camera camera) {
        // Set true when continuous focus starts moving and false when it stops; autoFocus also
        // sets it around a focus scan.
        isFocusMoving = start;
    }

    @Override
    public boolean checkIfTorchAvailable() {
        return isTorchAvailable;
    }

    @Override
    public boolean checkIsAutoFocusAvailable() {
        return isAutoFocusAvailable;
    }

    @Override
    public int getFrameWidth() {
        // Stays 0 until surfaceChanged has recorded the configured preview size.
        if (this.previewSize == null) {
            return 0;
        }
        return this.previewSize.width;
    }

    @Override
    public int getFrameHeight() {
        if (this.previewSize == null) {
            return 0;
        }
        return this.previewSize.height;
    }

    @Override
    public int getPreviewWidth() {
        // previewParent is only set once safeCameraOpenInView has succeeded.
        if (null == previewParent) {
            return 0;
        }
        return previewParent.getWidth();
    }

    @Override
    public int getPreviewHeight() {
        if (null == previewParent) {
            return 0;
        }
        return previewParent.getHeight();
    }

    @Override
    public int getPictureWidth() {
        // pictureSize is assigned by surfaceChanged and by updateFrameResolutionSize.
        return this.pictureSize.width;
    }

    @Override
    public int getPictureHeight() {
        return this.pictureSize.height;
    }

    @Override
    public int getFrameFormat() {
        // NV21 once surfaceChanged has configured the preview, and 0 before that.
        return this.previewFormat;
    }

    @Override
    public int getCameraOrientation() {
        // The sensor's mounting orientation from CameraInfo, stored by
        // getCorrectCameraOrientation, not the display rotation.
        return this.cameraOrientation;
    }

    @Override
    public int getCameraFacing() {
        return this.cameraFacing;
    }

    @Override
    public Map<byte[], ByteBuffer> getBytesToByteBuffer() {
        // Returns the live map rather than a copy; releaseCamera clears it.
        return this.mBytesToByteBuffer;
    }

    @Override
    public void flashLight(boolean state) {
        // Does nothing unless the torch is supported, a camera is open and the preview is
        // configured.
        if (isTorchAvailable && mCamera != null && isPreviewReady) {
            try {
                if (state) {
                    // mParams is shared, so setParameters below also applies any other pending
                    // changes to it, such as focus mode or areas.
                    mParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                synchronized (lock) {
                    mCamera.setParameters(mParams);
                    isUpdateResolutionCompleted = true;
                    isUpdateSettingsCompleted = true;
                }
            } catch (Exception e) {
                RegulaLog.d(e);
            }
        }
    }

    @Override
    public void autoFocus(AutoFocusCallback callback) {
        // The values -999 and 1998 are already in camera focus coordinates and are passed as
        // absolute. The resulting area is Rect(-999, -999, 999, 999), since -999 + 1998 = 999,
        // which covers almost the whole frame.
        final int autoFocusMoveFactor = -999;
        final int autoFocusAreaSize = 1998;
        autoFocus(autoFocusMoveFactor, autoFocusMoveFactor, autoFocusAreaSize, autoFocusAreaSize, false, callback);
    }

    @Override
    public void autoFocus(int left, int top, int width, int height, AutoFocusCallback callback) {
        // Coordinates here are preview pixels and are converted to the camera's focus coordinate
        // space.
        autoFocus(left, top, width, height, true, callback);
    }

    private void autoFocus(int left, int top, int width, int height, boolean isFocusAreaRelative, final AutoFocusCallback callback) {
        // Camera focus coordinates run from -1000 to 1000 on each axis, so a pixel x maps to x *
        // 2000 / previewWidth - 1000.
        final int relativeFocusAreaLength = 2000;
        final int relativeAreaOffset = 1000;


        if (this.isAutoFocusAvailable && mCamera != null) {
            // Marks focus as moving for onPreviewFrame's skip test; it is cleared in the focus
            // callback or on exception.
            isFocusMoving = true;
            Rect focusArea;
            List<Camera.Area> areas = new ArrayList<>();
            // Focus areas are set only on devices that report support for them; on others only the
            // focus mode changes.
            if (mParams.getMaxNumFocusAreas() > 0) {
                Rect boundingRect = new Rect(left, top, left + width, top + height);
                if (isFocusAreaRelative) {
                    Camera.Size previewSize = mParams.getPreviewSize();
                    // The width and height variables are reused to hold the converted right and
                    // bottom edges. With a 1920x1080 preview and a box at 480,270 of size 960x540
                    // (right 1440, bottom 810): left = 480*2000/1920-1000 = -500, top = -500,
                    // right = 1440*2000/1920-1000 = 500, bottom = 500.
                    left = left * relativeFocusAreaLength / previewSize.width - relativeAreaOffset;
                    top = top * relativeFocusAreaLength / previewSize.height - relativeAreaOffset;
                    width = (boundingRect.right) * relativeFocusAreaLength / previewSize.width - relativeAreaOffset;
                    height = (boundingRect.bottom) * relativeFocusAreaLength / previewSize.height - relativeAreaOffset;
                    // Clamps the converted edges into -999..999 so that boxes at or past the
                    // preview border stay inside the valid range.
                    if (left < -999) {
                        left = -999;
                    }
                    if (top < -999) {
                        top = -999;
                    }
                    if (width > 999) {
                        width = 999;
                    }
                    if (height > 999) {
                        height = 999;
                    }

                    focusArea = new Rect(left, top, width, height);
                } else {
                    focusArea = boundingRect;
                }
                // 1000 is the highest weight a Camera.Area accepts.
                areas.add(new Camera.Area(focusArea, 1000));
                RegulaLog.d("Focusing area set to relative left: " + focusArea.left + " top: " + focusArea.top + " right: " + focusArea.right + " bottom: " + focusArea.bottom);
            }
            // Switches away from continuous focus, so the single autoFocus call below drives the
            // lens over the chosen area.
            mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            if (areas.size() > 0) {
                mParams.setFocusAreas(areas);
            }

            try {
                synchronized (lock) {
                    mCamera.setParameters(mParams);
                }

                // Only one focus scan runs at a time; an overlapping request reports failure
                // without touching the camera.
                if (!isAutoFocusReady) {
                    callback.onAutoFocus(false);
                } else {
                    isAutoFocusReady = false;
                    mCamera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            isAutoFocusReady = true;
                            if (callback != null) {
                                callback.onAutoFocus(success);
                            }
                            // After the scan, focus returns to continuous-picture mode when it is
                            // supported, and the move callback is registered again so
                            // isFocusMoving keeps tracking it.
                            if (mParams.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                if (mCamera != null) {
                                    mCamera.setParameters(mParams);
                                    mCamera.setAutoFocusMoveCallback(CameraFragment.this);
                                }
                            }
                            isFocusMoving = false;
                        }
                    });
                }
            } catch (Exception e) {
                // On an exception the focus callback is not called; the error is only logged and
                // focus is marked as not moving.
                RegulaLog.d("AutoFocus exception");
                isFocusMoving = false;
                RegulaLog.d(e);
            }
        } else {
            // Without autofocus support the caller gets an immediate failure, which takePicture
            // treats like a failed attempt.
            if (callback != null) {
                callback.onAutoFocus(false);
            }
        }
    }

    @Override
    public void takePicture(ShutterCallback shutterCallback, PictureCallback pictureCallback) {
        final int autoFocusCounterMax = 3;
        synchronized (lock) {
            // Until the picture is taken, preview frames are no longer passed to mCallbacks.onFrame.
            takingPicture = true;
        }
        if (mCallbacks != null) {
            // Focusing is retried up to three times. A failed attempt re-enters takePicture; a
            // success resets the counter. Once it reaches 3 it is reset and the photo is taken
            // without focusing.
            if (isAutoFocusAvailable && autoFocusCounter < autoFocusCounterMax) {
                autoFocus(new AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success) {
                        autoFocusCounter++;
                        if (success) {
                            autoFocusCounter = 0;
                            makePhoto(shutterCallback, pictureCallback);
                        } else {
                            takePicture(shutterCallback, pictureCallback);
                        }
                    }
                });
            } else {
                autoFocusCounter = 0;
                makePhoto(shutterCallback, pictureCallback);
            }
        }
    }

    private void makePhoto(ShutterCallback shutterCallback, PictureCallback pictureCallback) {
        // If a capture is already in flight, the request is dropped without calling either
        // callback.
        if (safeToTakePicture) {
            if (mCamera != null) {
                // The raw callback is null, so only the JPEG-sized byte array reaches
                // pictureCallback.
                mCamera.takePicture(new Camera.ShutterCallback() {
                    @Override
                    public void onShutter() {
                        if (shutterCallback != null) {
                            shutterCallback.onShutter();
                        }
                    }
                }, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] bytes, Camera cam) {
                        if (pictureCallback != null) {
                            pictureCallback.onPictureTaken(bytes);
                        }
                        safeToTakePicture = true;
                        takingPicture = false;
                    }
                });
                // Cleared right after the capture is issued, so that further calls and
                // max-resolution frames skip until onPictureTaken sets it back.
                safeToTakePicture = false;
            }
        }
    }

    @Override
    public void updateFrameResolutionSize(boolean isMax) {
        // Reconfigures only when the requested mode differs from the current one.
        if (isMax != isMaxPreviewSize()) {
            mPreview.updateFrameResolutionSize(isMax);
        }
    }

    @Override
    public boolean isUpdateResolutionCompleted() {
        return isUpdateResolutionCompleted;
    }

    @Override
    public boolean isUpdateSettingsCompleted() {
        return isUpdateSettingsCompleted;
    }

    @Override
    public boolean isMaxPreviewSize() {
        return isMaxFrameResolution;
    }

    @Override
    public void lockCameraSettings() {
        try {
            // If this fails, the error is logged and the completion flag is set so that pollers do
            // not wait on an update that will never finish.
            mPreview.lockCameraSettings();
        } catch (Exception e) {
            RegulaLog.d(e);
            isUpdateSettingsCompleted = true;
        }

    }

    @Override
    public void unlockCameraSettings() {
        try {
            mPreview.unlockCameraSettings();
        } catch (Exception e) {
            RegulaLog.d(e);
            isUpdateSettingsCompleted = true;
        }
    }

    @Override
    public int getCamId() {
        return mCameraId;
    }

    @Override
    public double getSensorExposureTime() {
        // This and the next two getters return the constant -1; these values are not read from the
        // camera here.
        return -1.0;
    }

    @Override
    public double getSensorFrameDuration() {
        return -1.0;
    }

    @Override
    public int getSensorSensitivity() {
        return -1;
    }

    /**
     * Returns whether Camera.open succeeded. On success it reads mParams first, because the
     * CameraPreview constructor picks sizes from it.
     */
    private boolean safeCameraOpenInView(View view) {
        boolean opened;

        mCamera = getCameraInstance(mCameraId);
        opened = (mCamera != null);
        if (opened) {
            mParams = mCamera.getParameters();
            List<String> focusModes = mParams.getSupportedFocusModes();
            List<String> flashModes = mParams.getSupportedFlashModes();
            synchronized (lock) {
                isAutoFocusAvailable = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
                // The torch counts as available only when the flash modes list it and the system
                // reports a camera flash.
                isTorchAvailable = flashModes != null
                        && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)
                        && getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            }

            mPreview = new CameraPreview(getContext(), mCamera, this, view);
            // The fragment's inflated root view must be a RelativeLayout; the preview is added to
            // it and later resized by surfaceChanged.
            previewParent = (RelativeLayout) view;

            // Clears any earlier preview, so reopening after a pause replaces the old surface
            // instead of stacking a second one.
            previewParent.removeAllViews();
            previewParent.addView(mPreview, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            // A freshly opened camera can take a picture and focus.
            safeToTakePicture = true;
            isAutoFocusReady = true;
        }
        return opened;
    }

    private Camera getCameraInstance(int camIndex) {
        int camId = camIndex;
        Camera camera = null;

        // When no back-facing camera exists, camId stays -1 and cameraFacing is not updated before
        // the open below.
        if (camIndex == -1) { // detect camera mode
            int nCams = Camera.getNumberOfCameras();
            RegulaLog.d("Number of cameras found:" + nCams);
            for (int i = 0; i < nCams; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    synchronized (lock) {
                        // Stores the chosen id so that later lookups such as getCameraInfo in
                        // surfaceChanged and getCamId use the real camera.
                        mCameraId = i;
                        cameraFacing = info.facing;
                        camId = i;
                    }
                    break;
                }
            }
        } else {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(camId, info);
            synchronized (lock) {
                cameraFacing = info.facing;
            }
        }
        // Any failure to open is logged, told to the callbacks as not opened, and yields null,
        // which safeCameraOpenInView reports as not opened.
        try {
            camera = Camera.open(camId);
        } catch (Exception e) {
            RegulaLog.d(e);
            mCallbacks.onCameraOpened(false);
        }
        return camera;
    }

    private void releaseCamera() {
        synchronized (lock) {
            if (mCamera != null) {
                // Detaches the frame callback before stopping, so no frame arrives for a buffer
                // map that is about to be cleared.
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
            isCameraOpened = false;
            mBytesToByteBuffer.clear();
        }
    }

    private void releasePreview() {
        synchronized (lock) {
            if (mPreview != null) {
                // Detaching the holder callback keeps later surface events from reaching a preview
                // whose camera has been released.
                mPreview.getHolder().removeCallback(mPreview);
                mPreview.destroyDrawingCache();
                mPreview.mCamera = null;
                mPreview = null;
                // Clearing this stops frame forwarding and makes flashLight a no-op, and it lets a
                // new surface be configured again.
                isPreviewReady = false;
            }
        }
    }

    private void releaseCameraAndPreview() {
        // The preview is released before the camera, so the surface callbacks are gone before the
        // camera is stopped and released.
        releasePreview();
        releaseCamera();
    }

    /**
     * The camera reports FPS ranges scaled by 1000. The first range lying entirely inside
     * [minFPS*1000, maxFPS*1000] is chosen, so with 30 and 30 only 30000..30000 qualifies. If none
     * matches, the parameters are left unchanged.
     */
    public static void setBestPreviewFPS(Camera.Parameters parameters, int minFPS, int maxFPS) {
        int minimumThousandFPSScaled = minFPS * 1000;
        int maximumThousandFPSScaled = maxFPS * 1000;
        List<int[]> supportedPreviewFpsRanges = parameters.getSupportedPreviewFpsRange();
        RegulaLog.d("Supported FPS ranges: " + toString(supportedPreviewFpsRanges));
        if (supportedPreviewFpsRanges != null && !supportedPreviewFpsRanges.isEmpty()) {
            int[] selectedFPSRange = null;
            for (int[] range : supportedPreviewFpsRanges) {
                int minimumSupportedFPS = range[0];
                int maximumSupportedFPS = range[1];
                if (minimumSupportedFPS >= minimumThousandFPSScaled && maximumSupportedFPS <= maximumThousandFPSScaled) {
                    selectedFPSRange = range;
                    break;
                }
            }

            if (selectedFPSRange == null) {
                RegulaLog.d("No suitable FPS range?");
                return;
            }

            int[] currentFpsRange = new int[2];
            parameters.getPreviewFpsRange(currentFpsRange);
            // Skips the update when the camera already uses the chosen range.
            if (Arrays.equals(currentFpsRange, selectedFPSRange)) {
                RegulaLog.d("FPS range already set to " + Arrays.toString(selectedFPSRange));
                return;
            }
            RegulaLog.d("Setting FPS range to " + Arrays.toString(selectedFPSRange));
            parameters.setPreviewFpsRange(selectedFPSRange[0], selectedFPSRange[1]);
        }

    }

    /**
     * Formats ranges like [[15000, 30000], [30000, 30000]]; null or empty input gives [].
     */
    private static String toString(Collection<int[]> arrays) {
        if (arrays != null && !arrays.isEmpty()) {
            StringBuilder buffer = new StringBuilder();
            buffer.append('[');
            Iterator<int[]> it = arrays.iterator();

            while (it.hasNext()) {
                buffer.append(Arrays.toString(it.next()));
                if (it.hasNext()) {
                    buffer.append(", ");
                }
            }

            buffer.append(']');
            return buffer.toString();
        } else {
            return "[]";
        }
    }

    /**
     * SurfaceView that owns the preview surface and applies all camera configuration when the
     * surface changes. It reads and writes the outer fragment's mParams and flags.
     */
    class CameraPreview extends SurfaceView implements
            SurfaceHolder.Callback {
        private SurfaceHolder mHolder;
        /**
         * Its own camera reference, which releasePreview sets to null.
         */
        private Camera mCamera;
        private Camera.PreviewCallback callback;
        private View mCameraView;
        private Context mContext;

        private List<Camera.Size> mSupportedPreviewSizes;
        private Camera.Size mPreviewSize;
        private List<Camera.Size> mSupportedPictureSizes;
        private Camera.Size mPictureSize;

        @SuppressWarnings("deprecation")
        public CameraPreview(Context context, Camera camera,
                             Camera.PreviewCallback callback, View view) {
            super(context);
            mCameraView = view;
            mContext = context;
            setCamera(camera);
            this.callback = callback;
            mHolder = getHolder();
            mHolder.addCallback(this);
            mHolder.setKeepScreenOn(true);
            // Push buffers are required for camera preview on old platform versions; newer
            // versions set this type automatically.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        private void setCamera(Camera camera) {
            this.mCamera = camera;
            // The preview size is chosen first because the picture size chooser matches its aspect
            // ratio.
            mSupportedPreviewSizes = mParams.getSupportedPreviewSizes();
            if (mSupportedPreviewSizes != null) {
                mPreviewSize =
                        getBestPreviewSize(mSupportedPreviewSizes);
                RegulaLog.d("Current preview size: " + mPreviewSize.width
                        + "*" + mPreviewSize.height);
            }
            mSupportedPictureSizes = mParams.getSupportedPictureSizes();
            if (mSupportedPictureSizes != null) {
                mPictureSize =
                        getPictureSize(mSupportedPictureSizes, mPreviewSize, false);
                RegulaLog.d("Current picture size: "
                        + mPictureSize.width + "*" + mPictureSize.height);
            }

            requestLayout();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            RegulaLog.d("surfaceCreated");
            if (holder == null || holder.getSurface() == null) {
                return;
            }
            try {
                // Only binds the display here; sizes, format and callbacks are applied in
                // surfaceChanged.
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                RegulaLog.d(e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            RegulaLog.d("surfaceDestroyed");
            synchronized (lock) {
                isPreviewReady = false;
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w,
                                   int h) {
            int DEFAULT_ORIENTATION = 0;
            RegulaLog.d("surfaceChanged");
            if (holder.getSurface() == null) {
                // preview surface does not exist
                return;
            }

            // Configuration runs once per preview; isPreviewReady is reset by surfaceDestroyed or
            // releasePreview, so a new surface is configured again.
            if (isPreviewReady) {
                return;
            }

            Camera.Size compatibleSize = mPreviewSize;
            int degrees = DEFAULT_ORIENTATION;
            try {
                // Continuous-video focus is preferred, then continuous-picture; otherwise the
                // device's current mode is kept.
                if (mParams.getSupportedFocusModes() != null) {
                    if (mParams.getSupportedFocusModes().contains(
                            Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    } else if (mParams.getSupportedFocusModes().contains(
                            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                }

                // NV21 matches the buffer size computed in createPreviewBuffer and the value
                // reported by getFrameFormat.
                mParams.setPreviewFormat(ImageFormat.NV21);
                mParams.setZoom(0);
                if (mFixedFps) {
                    setBestPreviewFPS(mParams, MIN_FPS, MAX_FPS);
                }

                if (compatibleSize != null) {
                    mParams.setPreviewSize(
                            compatibleSize.width, compatibleSize.height);
                    mParams.setPictureSize(
                            mPictureSize.width, mPictureSize.height);
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(mCameraId, info);
                    // Fits the container to the preview's aspect ratio, comparing width/height of
                    // the preview with h/w of the surface. For a 1920x1080 preview (factor 1.778)
                    // on a 1080x2340 surface, h becomes 1920. On a 1200x1600 surface, w becomes
                    // 1600/1.778 = 900.
                    double factor = compatibleSize.width / (double) compatibleSize.height;

                    if (factor != h / (double) w) {
                        if (h >= w * factor) {
                            h = (int) (w * factor);
                        } else {
                            w = (int) (h / factor);
                        }
                    }

                    ViewGroup.LayoutParams containerParam =
                            previewParent.getLayoutParams();
                    containerParam.width = w;
                    containerParam.height = h;
                    previewParent.setLayoutParams(containerParam);

                    degrees = getCorrectCameraOrientation(info);
                    synchronized (lock) {
                        previewSize = compatibleSize;
                        pictureSize = mPictureSize;
                        previewFormat = ImageFormat.NV21;
                    }
                }
            } catch (Exception e) {
                // If configuration fails the preview is not started; only the settings flag is
                // set.
                RegulaLog.d(e);
                isUpdateSettingsCompleted = true;
                return;
            }

            try {
                // The preview is stopped first because the preview size may not change while the
                // preview is running.
                mCamera.stopPreview();
                mCamera.setParameters(mParams);
                isUpdateResolutionCompleted = true;
                isUpdateSettingsCompleted = true;
                mCamera.setDisplayOrientation(degrees);
                mCamera.setPreviewDisplay(holder);

                mCamera.setPreviewCallbackWithBuffer(callback);
                // Four buffers let the camera fill one while others are being processed; each is
                // registered in mBytesToByteBuffer so onPreviewFrame can requeue it.
                mCamera.addCallbackBuffer(createPreviewBuffer(mPreviewSize));
                mCamera.addCallbackBuffer(createPreviewBuffer(mPreviewSize));
                mCamera.addCallbackBuffer(createPreviewBuffer(mPreviewSize));
                mCamera.addCallbackBuffer(createPreviewBuffer(mPreviewSize));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    mCamera.enableShutterSound(true);
                }

                synchronized (lock) {
                    // Set before startPreview so that the first frames are already forwarded.
                    isPreviewReady = true;
                }

                mCamera.startPreview();
                mCallbacks.onCameraOpened(isCameraOpened);

            } catch (Exception e) {
                RegulaLog.d(e);
                isUpdateSettingsCompleted = true;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes whatever size the parent offers, so the preview fills previewParent, which
            // surfaceChanged has sized to the preview's aspect.
            final int width = resolveSize(getSuggestedMinimumWidth(),
                    widthMeasureSpec);
            final int height = resolveSize(getSuggestedMinimumHeight(),
                    heightMeasureSpec);
            setMeasuredDimension(width, height);
        }

        @SuppressLint("InlinedApi")
        private byte[] createPreviewBuffer(Camera.Size previewSize) {
            // NV21 uses 12 bits per pixel. For 1920x1080 that is 24,883,200 bits, or 3,110,400
            // bytes, plus one spare byte, giving 3,110,401.
            int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
            long sizeInBits = previewSize.height * previewSize.width * bitsPerPixel;
            int bufferSize = (int) Math.ceil(sizeInBits / 8.0) + 1;

            byte[] byteArray = new byte[bufferSize];
            ByteBuffer buffer = ByteBuffer.wrap(byteArray);

            // Ensures the array the camera fills is exactly the one backing the stored ByteBuffer.
            if (!buffer.hasArray() || buffer.array() != byteArray) {
                throw new IllegalStateException("Failed to create valid buffer for camera source.");
            }

            mBytesToByteBuffer.put(byteArray, buffer);
            return byteArray;
        }

        /**
         * Returns 1920x1080 as soon as it is listed. Otherwise a size replaces the current result
         * only if it is at least as large in both dimensions, so the result depends on list order:
         * after 1280x720, a 1024x768 size does not replace it.
         */
        private Camera.Size getBestPreviewSize(
                List<Camera.Size> sizes) {
            RegulaLog.d("Getting best suitable size for video frames");
            RegulaLog.d("List of available sizes: ");
            Camera.Size result = null;
            for (Camera.Size size : sizes) {
                RegulaLog.d(size.width + "*" + size.height);
                if (size.width == 1920 && size.height == 1080) {
                    return size;
                }

                if (result == null || size.height >= result.height && size.width >= result.width) {
                    result = size;
                }
            }
            return result;
        }

        /**
         * Also sets the outer isMaxFrameResolution as a side effect. Candidates must have exactly
         * the preview's float aspect ratio. For a 1920x1080 preview with picture sizes 4000x3000,
         * 3840x2160 and 1920x1080, normal mode returns 1920x1080 and max mode returns 3840x2160.
         * When no candidate matches, the largest size by the same both-dimensions rule is
         * returned.
         */
        private Camera.Size getPictureSize(
                List<Camera.Size> sizes, Camera.Size compatibleSize,
                boolean isMaxFrameResolution) {
            CameraFragment.this.isMaxFrameResolution = isMaxFrameResolution;
            RegulaLog.d("Getting best suitable size for image capturing");
            Camera.Size largest = null;
            float compatibleSizeRatio = (float) compatibleSize.width / (float) compatibleSize.height;
            ArrayList<Camera.Size> sizesRatio = new ArrayList<>();
            RegulaLog.d("List of available sizes: ");

            float sizeRatio;
            for (Camera.Size size : sizes) {
                RegulaLog.d(size.width + " * " + size.height);
                if (largest == null || size.height >= largest.height && size.width >= largest.width) {
                    largest = size;
                }
                sizeRatio = (float) size.width / (float) size.height;
                if (compatibleSizeRatio == sizeRatio) {
                    if (isMaxFrameResolution) {
                        sizesRatio.add(size);
                    } else {
                        if (size.width == 1920 && size.height == 1080) {
                            return size;
                        }
                        sizesRatio.add(size);
                    }
                }
            }

            Camera.Size bestSize = null;

            for (Camera.Size size : sizesRatio) {
                if (bestSize == null || size.width >= bestSize.width && size.height >= bestSize.height) {
                    bestSize = size;
                }
            }

            if (bestSize != null) {
                return bestSize;
            }

            return largest;
        }

        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        int getCorrectCameraOrientation(Camera.CameraInfo info) {
            int DEFAULT_ORIENTATION = 0;
            int rotation = DEFAULT_ORIENTATION;
            int degrees = DEFAULT_ORIENTATION;

            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                rotation = wm.getDefaultDisplay().getRotation();
            }

            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = DEFAULT_ORIENTATION;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            synchronized (lock) {
                // Stores the raw sensor orientation for getCameraOrientation.
                cameraOrientation = info.orientation;
            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                degrees = (info.orientation + degrees) % 360;
                degrees = (360 - degrees) % 360; // compensate the mirror
            } else {
                // back-facing
                degrees = (info.orientation - degrees + 360) % 360;
            }

            return degrees;
        }

        /**
         * Re-reads parameters from the camera into mParams, dropping any changes not yet applied,
         * then picks the picture size for the requested mode. The mode flag is set again below, so
         * it changes even when no picture sizes are reported.
         */
        public void updateFrameResolutionSize(boolean isMax) {
            if (mCamera == null) {
                return;
            }
            isUpdateResolutionCompleted = false;
            mParams = mCamera.getParameters();
            mSupportedPictureSizes = mParams.getSupportedPictureSizes();
            if (mSupportedPictureSizes != null) {
                mPictureSize = getPictureSize(mSupportedPictureSizes, mPreviewSize, isMax);
                pictureSize = mPictureSize;
                RegulaLog.d("Current picture size: "
                        + mPictureSize.width + "*" + mPictureSize.height);
                mParams.setPictureSize(mPictureSize.width, mPictureSize.height);
            }
            mCamera.setParameters(mParams);
            isMaxFrameResolution = isMax;
            isUpdateResolutionCompleted = true;
        }

        /**
         * Freezes auto-exposure and auto-white-balance at their current values after re-reading
         * parameters from the camera into the shared mParams.
         */
        public void lockCameraSettings() {
            if (mCamera == null) {
                return;
            }
            isUpdateSettingsCompleted = false;
            mParams = mCamera.getParameters();
            mParams.setAutoExposureLock(true);
            mParams.setAutoWhiteBalanceLock(true);
            mCamera.setParameters(mParams);
            isUpdateSettingsCompleted = true;
        }

        /**
         * Releases both locks so exposure and white balance adjust automatically again.
         */
        public void unlockCameraSettings() {
            if (mCamera == null) {
                return;
            }
            isUpdateSettingsCompleted = false;
            mParams = mCamera.getParameters();

            mParams.setAutoExposureLock(false);
            mParams.setAutoWhiteBalanceLock(false);
            mCamera.setParameters(mParams);
            isUpdateSettingsCompleted = true;
        }
    }
}
