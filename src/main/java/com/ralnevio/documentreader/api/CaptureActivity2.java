package com.ralnevio.documentreader.api;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.ralnevio.common.CameraCallbacks;
import com.ralnevio.common.CameraFragment;
import com.ralnevio.common.RegCameraFragment;
import com.ralnevio.common.enums.CommonKeys;
import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.ble.BLEWrapper;
import com.ralnevio.documentreader.api.ble.BleWrapperCallback;
import com.ralnevio.documentreader.api.ble.callback.BleManagerCallback;
import com.ralnevio.documentreader.api.enums.DocReaderAction;
import com.ralnevio.documentreader.api.enums.eRPRM_Lights;
import com.ralnevio.documentreader.api.params.ImageInputParam;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.documentreader.api.results.DocumentReaderScenario;
import com.ralnevio.documentreader.api.results.DocumentReaderScenarioFull;
import com.ralnevio.documentreader.api.utils.Common;
import com.ralnevio.documentreader.api.utils.DrawRectangleView;

/**
 * Activity that receives the camera fragment's callbacks, listens to the accelerometer and light
 * sensors, and is the completion target for its own frame recognitions, so every recognition
 * result ends in onCompleted below.
 */
public class CaptureActivity2 extends BTDeviceActivity implements CameraCallbacks, SensorEventListener, DocumentReader.DocumentReaderCompletion {

    /**
     * Tag for finding the camera fragment again after the activity is recreated, so a second
     * fragment is not added on top of a restored one.
     */
    private static final String FRAGMENT_TAG = "cameraFragmentTag";
    /**
     * Number of preview frames onFrame discards at the start. The first discarded frame also sets
     * the looking message, draws the frame and triggers autofocus.
     */
    private static final int SKIP_FRAMES_THRESHOLD = 3;
    /**
     * Default delay in milliseconds before main status text is reset or the result status view is
     * hidden.
     */
    private static final int SCREEN_CLEAR_DELAY = 1000;
    /**
     * Sentinel delay: setMessageText schedules no clearing runnable when it receives this value,
     * so the message stays until replaced.
     */
    private static final int SCREEN_CLEAR_DELAY_FOREVER = -1;
    /**
     * Delay in milliseconds after the first drawFrame before animationDelayPassed is set and the
     * help animation may start.
     */
    private static final int ANIMATION_DELAY = 1000;
    /**
     * A detected document whose objArea is below this value gets the too-small hint in
     * onCompleted.
     */
    private static final int OBJ_AREA_MIN = 50;
    /**
     * A detected document whose objIntAngleDev is above this value gets the hold-straight hint;
     * this check runs before the area check.
     */
    private static final int OBJ_ANGLE_MAX = 5;
    /**
     * Motion speed, in the units computed by onSensorChanged, above which the device counts as
     * moving and frames are dropped.
     */
    private static final int SHAKE_THRESHOLD = 150;

    /**
     * Lock shared by the camera, sensor, handler and recognition callbacks for the processing
     * flags and buffered frame; it is static, so it is shared across all instances of this class.
     */
    private static final Object mutex = new Object();


    private FrameLayout mCameraUi;
    private DrawRectangleView mOverlayFrameView;
    private DrawRectangleView mOverlayFocusView;
    private RelativeLayout mButtonLayout;
    private LinearLayout torchStatusLeftLl;
    private LinearLayout torchStatusRightLl;
    private ImageButton mCloseBtn;
    private ImageButton mLightBtn;
    private ImageButton mCaptureBtn;
    private ImageButton mSkipPageBtn;
    private ImageButton mChangeFrameBtn;
    private ImageButton mCameraSwapBtn;
    private ImageView mFlipInAnimationIv;
    private ImageView mFlipOutAnimationIv;
    private ImageView mSlideInAnimationIv;
    private TextView mInfoTextViewPort;
    private TextView mInfoTextViewCounter;
    private TextView mInfoTextViewClock;
    private TextView mFloatingInfoTextView;
    private TextView mFloatingInfoLandscapeClockTextView;
    private TextView mFloatingInfoLandscapeCounterTextView;
    private TextView mFloatingCurrentStatusTv;
    private TextView mFloatingCurrentLandscapeClockTextView;
    private TextView mFloatingCurrentLandscapeCounterTextView;
    private ImageView mBleStateRightIv;
    private ImageView mBatteryRightIv;
    private ImageView mBleStateLeftIv;
    private ImageView mBatteryLeftIv;
    private TextView mCurrentStatusTv;
    private TextView mCurrentStatusTvPort;
    private TextView mCurrentStatusTvCounter;
    private TextView mCurrentStatusTvClock;
    private RelativeLayout mTopTextGroup;
    private ProgressBar mLoadingBar;

    /**
     * Current camera fragment. The swap button replaces it, so code that needs the camera always
     * reads this field and never caches the fragment.
     */
    private RegCameraFragment cameraFragment;
    private RelativeLayout cameraPreviewHolder;
    private OrientationEventListener orientationEventListener;
    private SensorManager mSensorManager;
    private Sensor mSensorAccelerometer;
    private Sensor mLightSensor;

    /**
     * True while the help animation plays. onFrame drops frames during that time, and the fade
     * animator's end listener clears the flag.
     */
    private boolean animationShowing;
    /**
     * Becomes true ANIMATION_DELAY ms after the first drawFrame; until then drawFrame only
     * schedules the delayed redraw and never starts the help animation.
     */
    private boolean animationDelayPassed;
    /**
     * Keeps the help animation to one showing per activity instance.
     */
    private boolean wasHelpAnimationShown;
    private boolean isLightOn;
    /**
     * 1 when the last result had a document position, 0 otherwise. drawFrame paints the frame in
     * the active colour when it is 1.
     */
    private int mCurrentDocPositionStatus;
    /**
     * Current UI rotation in degrees: 0 for portrait, 90 or -90 for the two landscape directions.
     * It drives frame drawing, status view choice and the rotation passed to recognition.
     */
    private int mCurrentDegrees;
    private RelativeLayout mLeftTextGroup;
    private RelativeLayout mRightTextGroup;
    /**
     * Last action reported to onCompleted. It selects the onFrame branch: normal single-frame
     * processing, the UV/white torch sequence, or ignoring frames after completion.
     */
    private int mCurrentProcessingStatus = DocReaderAction.PROCESS;
    /**
     * Border image id last drawn. onCompleted compares it with the customization value and redraws
     * the frame when they differ.
     */
    private int mCurrentFrameImage = -1;
    /**
     * Set when a still picture is taken. handleCompletion then skips the multipage branch and
     * finishes instead.
     */
    private boolean mIsImgCapture;
    /**
     * While true, onFrame drops frames, setMessageText ignores all updates and the help animation
     * is not started.
     */
    private boolean mPageTurning;


    /**
     * Frame orientation from the selected scenario: 1 portrait, 2 landscape, and 0 means
     * orientationChanged falls back to the functionality orientation.
     */
    private int mFrameOrientation;
    private DocumentReaderScenarioFull selectedScenario;
    /**
     * Crop mode the change-frame button returns to when leaving "max"; it is "id1" unless the
     * scenario has no frame ratios.
     */
    private String defaultCropFrame;
    /**
     * Active crop mode: "max", "id1" or "none". "none" skips crop coordinates in the image
     * parameters and paints the overlay transparent.
     */
    private String cropFrame;
    /**
     * True when customization supplies a fixed status text; setMessageText then leaves the main
     * status views untouched.
     */
    private boolean isCustomStatus;
    /**
     * True when customization supplies a fixed result status text; setMessageText still shows the
     * result view but does not change its text.
     */
    private boolean isCustomResultStatus;

    /**
     * startUVWhiteImageProcess clears it, so the moving-device check stops dropping frames during
     * the torch sequence; it is set again once the serial images are submitted. isFocusMoving also
     * returns this value to the camera fragment.
     */
    private boolean isFramesValidation = true; //flag for state Flashing frame

    /**
     * Written by onSensorChanged under the mutex and read by onFrame to drop frames while the
     * device shakes.
     */
    private boolean mIsDeviceMoving;
    /**
     * Last linear-acceleration components. onSensorChanged compares their sum with the new sample
     * to estimate motion speed.
     */
    private float last_x;
    private float last_y;
    private float last_z;
    /**
     * Time of the last accepted accelerometer sample. Starting at 0 makes the first time
     * difference huge, so the first computed speed is near zero.
     */
    private long lastUpdate = 0;

    /**
     * Camera index passed to the fragment; it is -1 when the intent has no extra. The swap button
     * cycles it through 0 to camCount - 1.
     */
    private int camId;
    private int camCount;

    /**
     * Set in onResume when the scenario is DocumentReader.CAPTURE_SCENARIO. onFrame and
     * onSensorChanged then return at once, and the capture button is shown immediately.
     */
    private boolean isSpecialScenarioSelected = false;
    /**
     * Counts discarded start-up frames. This class only increments it, so the skipping happens
     * once per activity instance.
     */
    private int mSkippedFrames = 0;

    /**
     * True only when the authenticator is enabled and the current scenario declares uvTorch. It
     * turns on BLE gating in onFrame and the torch status views.
     */
    private boolean uvTorchPresent;
    /**
     * White-light frame captured after flashing for page index 1; it is one of the three images
     * processFindingCoupleImages must collect.
     */
    private ImageData mWhiteL2Image = null;
    /**
     * UV frame captured while the torch flashes, page index 0. Storing it also unlocks the camera
     * settings.
     */
    private ImageData mUvL1Image = null;
    /**
     * Second UV frame, page index 1. Storing it discards any earlier white frame, so the white
     * image is always taken after this one.
     */
    private ImageData mUvL2Image = null;
    /**
     * Newest preview frame kept while a recognition runs. onCompleted hands it to
     * recognizeImageProcessing, so only the latest frame waits and older ones are overwritten.
     */
    private ImageData mLastReceivedFrame = null;
    /**
     * True when no frame recognition is in flight. onFrame only starts a new recognition while it
     * is true, and onCompleted, recognizeImageProcessing and recognitionTaskFrame set it.
     */
    private boolean recognitionTaskFinishedWithoutFrame = true;
    /**
     * White frame currently being recognized. It is reused as the first image of the serial set
     * sent by recognizeSerialImages.
     */
    private ImageData mInProcessFrame = null;

    /**
     * Readiness flags set by the BLE flashing callbacks; processFindingCoupleImages stores an
     * image only after its flag is raised. All three are cleared when flashing starts or the
     * device disconnects.
     */
    private boolean isReadyDetectUvL1Image = false;
    private boolean isReadyDetectUvL2Image = false;
    private boolean isReadyDetectWhiteL2Image = false;

    /**
     * Tracks whether lockCameraSettings was called without a matching unlock, so a disconnect can
     * unlock the camera.
     */
    private boolean isCameraSettingsLocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Start time, used only to log how long onCreate took.
        long time = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Denied camera access is reported as an error. finish only schedules teardown, so the
        // rest of onCreate still runs.
        if (intent != null) {
            if (!intent.getBooleanExtra(CommonKeys.IS_CAMERA_ALLOWED, true)) {
                DocumentReader.Instance().notifyClient(DocReaderAction.ERROR, getString(R.string.strApplicationDoNotHavePermission));
                finish();
            }
        }

        setContentView(R.layout.reg_activity_capture);

        mCameraUi = findViewById(R.id.cameraUi);
        mOverlayFrameView = findViewById(R.id.overlayFrameView);
        mOverlayFocusView = findViewById(R.id.overlayFocusView);

        mButtonLayout = findViewById(R.id.buttonsLayout);
        torchStatusLeftLl = findViewById(R.id.torchStatusLeftLl);
        torchStatusRightLl = findViewById(R.id.torchStatusRightLl);
        mLightBtn = findViewById(R.id.lightBtn);
        mCloseBtn = findViewById(R.id.exitBtn);
        mCaptureBtn = findViewById(R.id.captureBtn);
        mSkipPageBtn = findViewById(R.id.skipPageBtn);
        mChangeFrameBtn = findViewById(R.id.changeFrameBtn);
        mCameraSwapBtn = findViewById(R.id.swapCameraBtn);

        mFlipInAnimationIv = findViewById(R.id.flipInAnimation);
        mFlipOutAnimationIv = findViewById(R.id.flipOutAnimation);
        mSlideInAnimationIv = findViewById(R.id.assistAnimationIv);

        mBleStateRightIv = findViewById(R.id.bleStateRightIv);
        mBatteryRightIv = findViewById(R.id.batteryRightIv);
        mBleStateLeftIv = findViewById(R.id.bleStateLeftIv);
        mBatteryLeftIv = findViewById(R.id.batteryLeftIv);

        mInfoTextViewPort = findViewById(R.id.mainStatusPortTv);
        mInfoTextViewCounter = findViewById(R.id.mainStatusCounterTv);
        mInfoTextViewClock = findViewById(R.id.mainStatusClockTv);

        mCurrentStatusTvPort = findViewById(R.id.currentStatusPortTv);
        mCurrentStatusTvCounter = findViewById(R.id.currentStatusCounterTv);
        mCurrentStatusTvClock = findViewById(R.id.currentStatusClockTv);
        // The portrait result view is the default target; setUIRotation later points
        // mCurrentStatusTv at the view that matches the rotation and customization.
        mCurrentStatusTv = mCurrentStatusTvPort;

        mFloatingInfoTextView = findViewById(R.id.floatingStatusTv);
        mFloatingInfoLandscapeClockTextView = findViewById(R.id.floatingStatusLandscapeClockTv);
        mFloatingInfoLandscapeCounterTextView = findViewById(R.id.floatingStatusLandscapeCounterTv);

        mFloatingCurrentStatusTv = findViewById(R.id.floatingCurrentStatusPortTv);
        mFloatingCurrentLandscapeClockTextView = findViewById(R.id.floatingCurrentStatusClockTv);
        mFloatingCurrentLandscapeCounterTextView = findViewById(R.id.floatingCurrentStatusCounterTv);

        mTopTextGroup = findViewById(R.id.topTextViewGroup);
        mLeftTextGroup = findViewById(R.id.leftTextViewGroup);
        mRightTextGroup = findViewById(R.id.rightTextViewGroup);
        mLoadingBar = findViewById(R.id.loadingPb);
        cameraPreviewHolder = findViewById(R.id.cameraPreviewHolder);
        // Listener enabled in onResume and disabled in onPause and disableUI; it forwards raw
        // angles to orientationChanged.
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int iAngle) {
                orientationChanged(iAngle);
            }
        };

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment under this tag,
        // so a new one is created only when none is found.
        cameraFragment = (RegCameraFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        // The camera index comes from the launching intent; -1 is passed to the fragment as is
        // when the extra is missing.
        camId = getIntent().getIntExtra(CommonKeys.CAMERA_ID, -1);
        camCount = Camera.getNumberOfCameras();

        if (cameraFragment == null) {
            // A new fragment receives the chosen camera id in its arguments and the configured
            // parameters; a restored fragment keeps whatever it had.
            cameraFragment = new CameraFragment();

            Bundle b = new Bundle();
            b.putInt(CommonKeys.CAMERA_ID, camId);
            cameraFragment.setArguments(b);

            fm.beginTransaction()
                    .add(R.id.cameraUi, cameraFragment, FRAGMENT_TAG)
                    .commit();
            setCameraFragmentParameters();
        }

        // Frame colour starts as the customization default when one is set, otherwise white, and
        // the view is tagged DEFAULT so performCustomization and drawFrame can tell its state.
        if (DocumentReader.Instance().customization().getCameraFrameDefaultColor() != null && !DocumentReader.Instance().customization().getCameraFrameDefaultColor().isEmpty()) {
            mOverlayFrameView.setDrawingColor(Color.parseColor(DocumentReader.Instance().customization().getCameraFrameDefaultColor()));
        } else {
            mOverlayFrameView.setDrawingColor(Color.WHITE);
        }

        mOverlayFrameView.setTag(OverlayFrameViewState.DEFAULT);

        RegulaLog.d("OnCreate finished, ms: " + (System.currentTimeMillis() - time));

        // The BLE wrapper is created even without the authenticator, because onFrame and onDismiss
        // call it; without the authenticator it is never initialized.
        bleManager = new BLEWrapper(getApplicationContext());

        // Without the authenticator, BLE stays uninitialized and uvTorchPresent stays false, so no
        // torch logic runs.
        if (!DocumentReader.Instance().functionality().isUseAuthenticator())
            return;

        bleManager.initializeBleManager();
        bleManager.addCallback(bleManagerCallbacks);
        // The torch is enabled only if the scenario named in the process params is found among the
        // available scenarios with uvTorch set. The torch status views are then brought above the
        // preview and the BLE state is checked.
        for (DocumentReaderScenario scenario : DocumentReader.Instance().availableScenarios) {
            if (scenario.name.equals(DocumentReader.Instance().processParams().scenario)
                    && scenario.uvTorch) {
                uvTorchPresent = true;
                torchStatusLeftLl.bringToFront();
                torchStatusRightLl.bringToFront();
                verifyBleState();
                break;
            }
        }
    }

    @Override
    public void onCameraOpened(boolean permissionGranted) {
        // An empty scenario closes the screen without notifying the client; the same check guards
        // the scenario lookup further down.
        if (DocumentReader.Instance().processParams().scenario.isEmpty()) {
            finish();
            return;
        }


        if (!permissionGranted) {
            DocumentReader.Instance().notifyClient(DocReaderAction.ERROR, getString(R.string.strApplicationDoNotHavePermission));
            finish();
            return;
        }

        if (!DocumentReader.Instance().functionality().isShowCloseButton())
            mCloseBtn.setVisibility(View.GONE);
        // The torch button appears only if the camera has a torch and the functionality allows the
        // button.
        if (cameraFragment.checkIfTorchAvailable() && DocumentReader.Instance().functionality().isShowTorchButton()) {
            mLightBtn.setVisibility(View.VISIBLE);
        } else {
            mLightBtn.setVisibility(View.GONE);
        }

        // The capture scenario shows the capture button at once. Otherwise, if the button is
        // enabled, it appears after the start delay in seconds, or after the detect delay
        // scheduled by drawFrame.
        if (isSpecialScenarioSelected) {
            mCaptureBtn.setVisibility(View.VISIBLE);
        } else if (DocumentReader.Instance().functionality().isShowCaptureButton()) {
            setUpHandlerForShowCaptureButton(DocumentReader.Instance().functionality().getShowCaptureButtonDelayFromStart());
        } else {
            mCaptureBtn.setVisibility(View.GONE);
        }

        // Camera switching is offered only when the functionality allows it and the device reports
        // more than one camera.
        if (DocumentReader.Instance().functionality().isShowCameraSwitchBtn() && camCount > 1)
            mCameraSwapBtn.setVisibility(View.VISIBLE);
        else
            mCameraSwapBtn.setVisibility(View.GONE);

        if (!DocumentReader.Instance().processParams().scenario.isEmpty()) {
            selectedScenario = DocumentReader.Instance().getScenario(DocumentReader.Instance().processParams().scenario);
            if (selectedScenario != null) {
                // A scenario with both frame ratios at 0 has no document shape, so it uses the
                // full "max" frame and the change-frame button stays hidden. Any non-zero ratio
                // selects "id1".
                if (selectedScenario.frameKWHLandscape == 0 && selectedScenario.frameKWHPortrait == 0) {
                    cropFrame = "max";
                    defaultCropFrame = "max";
                } else {
                    cropFrame = "id1";
                    defaultCropFrame = "id1";
                }

                if (!cropFrame.equals("max") && DocumentReader.Instance().functionality().isShowChangeFrameButton()) {
                    mChangeFrameBtn.setVisibility(View.VISIBLE);
                }
                mFrameOrientation = selectedScenario.frameOrientation;
            } else {
                // An unknown scenario name uses "max" but leaves defaultCropFrame unset.
                cropFrame = "max";
            }

        }

        // An explicit camera frame setting overrides the scenario choice only when it is one of
        // the three known modes; any other string is ignored.
        if (DocumentReader.Instance().functionality().getCameraFrame() != null) {
            switch (DocumentReader.Instance().functionality().getCameraFrame()) {
                case "max":
                case "id1":
                case "none":
                    cropFrame = DocumentReader.Instance().functionality().getCameraFrame();
                    break;
            }
        }

        // The button icon shows the action it will perform: expand while a document frame is
        // drawn, collapse while in "max". Without a crop mode the button is hidden.
        if (cropFrame != null) {
            if (!cropFrame.equals("max")) {
                mChangeFrameBtn.setImageDrawable(getResources().getDrawable(R.drawable.reg_expand_frame));
            } else {
                mChangeFrameBtn.setImageDrawable(getResources().getDrawable(R.drawable.reg_collapse_frame));

            }
        } else {
            mChangeFrameBtn.setVisibility(View.GONE);
        }

        // 1 - portrait, 2 - landscape
        if (DocumentReader.Instance().functionality().getOrientation() == 1 || mFrameOrientation == 1) {
            mCurrentDegrees = 0;
        } else if (DocumentReader.Instance().functionality().getOrientation() == 2 || mFrameOrientation == 2) {
            mCurrentDegrees = 90;
        }
        // If neither orientation setting is 1 or 2, mCurrentDegrees keeps its earlier value, which
        // is 0 on first open; the frame and status views are then laid out for that rotation.
        drawFrame(mCurrentDegrees);
        setUIRotation(mCurrentDegrees);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume because the scenario can change while the screen is paused;
        // onFrame, onSensorChanged and onCameraOpened read it.
        isSpecialScenarioSelected = DocumentReader.Instance().processParams().scenario.equals(DocumentReader.CAPTURE_SCENARIO);
        if (isSpecialScenarioSelected)
            setMessageText(true, getString(R.string.strPlaceDocumentInFrame), SCREEN_CLEAR_DELAY_FOREVER);
        orientationEventListener.enable();
        // Customization is applied again on each resume, so status texts, colours and fonts
        // changed while paused take effect.
        performCustomization();

        // Closing reports CANCEL before finishing, so the client always hears why the screen went
        // away.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DocumentReader.Instance().notifyClient(DocReaderAction.CANCEL, null);
                finish();
            }
        });

        mLightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is toggled before the fragment call, so the icon and the torch state
                // follow the same value.
                isLightOn = !isLightOn;
                cameraFragment.flashLight(isLightOn);
                if (isLightOn)
                    mLightBtn.setImageResource(R.drawable.reg_flash_on);
                else
                    mLightBtn.setImageResource(R.drawable.reg_flash_off);
            }
        });

        mCaptureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The UI is frozen first, so rotation, sensors and other buttons cannot change
                // state while the still picture is processed.
                disableUI();

                // Marks the still capture so handleCompletion finishes instead of asking for
                // another page.
                mIsImgCapture = true;

                cameraFragment.takePicture(new RegCameraFragment.ShutterCallback() {
                    @Override
                    public void onShutter() {
                        blinkOnShutter();
                    }
                }, new RegCameraFragment.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] bytes) {
                        // The capture button may use its own scenario. captureButtonScenario wins
                        // when set, otherwise the current scenario is used, and
                        // processPictureTaken switches to it only for this recognition.
                        String actualScenario = DocumentReader.Instance().processParams().scenario;
                        String cameraButtonScenario = DocumentReader.Instance().processParams().captureButtonScenario != null ? DocumentReader.Instance().processParams().captureButtonScenario : actualScenario;
                        processPictureTaken(bytes, cameraButtonScenario);
                    }
                });

            }
        });

        mSkipPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping the remaining pages is reported as a normal COMPLETE.
                DocumentReader.Instance().notifyClient(DocReaderAction.COMPLETE, null);
                finish();
            }
        });

        // The focus square fades 1000 ms after being drawn and has a 4-pixel stroke.
        mOverlayFocusView.setFadeAfter(1000);
        mOverlayFocusView.setStrokeWidth(4);
        mOverlayFocusView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    final int autoFocusX = (int) event.getX();
                    final int autoFocusY = (int) event.getY();
                    final int focusSize = (int) getResources().getDimension(R.dimen.reg_auto_focus_square_size);
                    // Tap-to-focus runs only on ACTION_UP, only when the camera supports
                    // autofocus, and only inside the current clipping rectangle. The square is
                    // yellow while focusing and is redrawn green or red with the result. The
                    // listener returns true in every case, so the view consumes all touches.
                    if (cameraFragment.checkIsAutoFocusAvailable() && mOverlayFrameView.getClippingRect() != null && autoFocusY > mOverlayFrameView.getClippingRect().top && autoFocusY < mOverlayFrameView.getClippingRect().bottom && autoFocusX > mOverlayFrameView.getClippingRect().left && autoFocusX < mOverlayFrameView.getClippingRect().right) {
                        mOverlayFocusView.setDrawingColor(Color.YELLOW);
                        mOverlayFocusView.drawRect(autoFocusX, autoFocusY, focusSize, focusSize);
                        cameraFragment.autoFocus(new RegCameraFragment.AutoFocusCallback() {

                            @Override
                            public void onAutoFocus(boolean success) {

                                if (success) {
                                    mOverlayFocusView.setDrawingColor(getResources().getColor(R.color.reg_green_ok));
                                    mOverlayFocusView.drawRect(autoFocusX, autoFocusY, focusSize, focusSize, true);
                                } else {
                                    mOverlayFocusView.setDrawingColor(getResources().getColor(R.color.reg_red_fail));
                                    mOverlayFocusView.drawRect(autoFocusX, autoFocusY, focusSize, focusSize, true);
                                }
                            }
                        });
                    }
                }

                return true;
            }
        });

        // Toggles between the full "max" frame and the default crop, then redraws. With
        // defaultCropFrame "id1", pressing it twice returns to "id1".
        mChangeFrameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cropFrame.equals("max")) {
                    cropFrame = "max";
                    mChangeFrameBtn.setImageDrawable(getResources().getDrawable(R.drawable.reg_collapse_frame));
                } else {
                    cropFrame = defaultCropFrame;
                    mChangeFrameBtn.setImageDrawable(getResources().getDrawable(R.drawable.reg_expand_frame));
                }
                drawFrame(mCurrentDegrees);
            }
        });

        mCameraSwapBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The old fragment is removed and a new one is added under the same tag.
                // commitAllowingStateLoss lets this run even after the state has been saved.
                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(cameraFragment)
                        .commitAllowingStateLoss();
                cameraFragment = null;

                CameraFragment fragment = new CameraFragment();

                Bundle args = new Bundle();
                // The next camera id wraps around: with two cameras, 0 becomes 1 and 1 becomes 0,
                // and a starting id of -1 becomes 0.
                camId++;
                if (camId >= camCount)
                    camId = 0;

                args.putInt(CommonKeys.CAMERA_ID, camId);
                fragment.setArguments(args);

                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.cameraUi, fragment, FRAGMENT_TAG)
                        .commitAllowingStateLoss();

                cameraFragment = fragment;

                // The new fragment receives the same focusing and fps parameters as the first one,
                // and the torch icon is set back to off.
                setCameraFragmentParameters();
                mLightBtn.setImageResource(R.drawable.reg_flash_off);
            }
        });

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mLightSensor = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_LIGHT);

            // The motion sensor is fetched only when motion control is enabled, so without it
            // mIsDeviceMoving is never set and onFrame never drops frames for motion.
            if (DocumentReader.Instance().functionality().isVideoCaptureMotionControl())
                mSensorAccelerometer = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
            if (mSensorAccelerometer != null)
                mSensorManager.registerListener(this,
                        mSensorAccelerometer, SensorManager.SENSOR_DELAY_UI);

            if (mLightSensor != null)
                mSensorManager.registerListener(this, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // Recognition resumes only when the BLE help dialog is not visible; while it is open,
        // showBTDeviceHelpDialog has already blocked recognition.
        if (btDeviceHelpFragment == null || !btDeviceHelpFragment.isVisible())
            recognitionTaskFrame(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Orientation and sensor listeners are stopped so no callbacks touch views while paused.
        orientationEventListener.disable();

        if (mSensorAccelerometer != null)
            mSensorManager.unregisterListener(this,
                    mSensorAccelerometer);
        if (mLightSensor != null)
            mSensorManager.unregisterListener(this, mLightSensor);
        // Passing false marks a recognition as in flight, which blocks onFrame from starting new
        // ones until onResume resets the flag.
        recognitionTaskFrame(false);
        // The torch is switched off and the icon and flag are reset, so the next resume starts
        // with the light off.
        cameraFragment.flashLight(false);
        isLightOn = false;
        mLightBtn.setImageResource(R.drawable.reg_flash_off);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // BLE resources are released only when the activity is destroyed, so the torch link
        // survives pauses.
        completeUsingBle();
    }

    @Override
    public void onFrame(byte[] bytes) {

        // The capture scenario relies only on the capture button, so preview frames are ignored
        // entirely.
        if (isSpecialScenarioSelected) {
            return;
        }
        RegulaLog.d("Frame arrived from Fragment");

        // With a threshold of 3, frames 0, 1 and 2 are discarded and the fourth frame is
        // processed. The counter is only written under the mutex.
        if (mSkippedFrames < SKIP_FRAMES_THRESHOLD) {
            RegulaLog.d("Skipping frame " + mSkippedFrames + " of " + SKIP_FRAMES_THRESHOLD);
            if (mSkippedFrames == 0) {
                // The looking message appears only if no torch is required or the torch is already
                // connected, because the BLE callbacks show their own messages otherwise.
                if (!uvTorchPresent || bleManager.isConnected())
                    setMessageText(true, getString(R.string.strLookingDocument));
                drawFrame(mCurrentDegrees);
                cameraFragment.autoFocus(null);
            }
            synchronized (mutex) {
                mSkippedFrames++;
            }
            return;
        }

        // Once recognition has reported COMPLETE, frames that are still arriving are dropped.
        if (mCurrentProcessingStatus == DocReaderAction.COMPLETE) {
            RegulaLog.d("onFrame: Preview frame when completed already, ignoring");
            return;
        }
        // Motion drops frames only while frame validation is on; during the torch sequence frames
        // are kept even if the device moves.
        if (mIsDeviceMoving && isFramesValidation) {
            RegulaLog.d("onFrame: Device is moving, ignoring");
            return;
        }
        if (mPageTurning) {
            RegulaLog.d("onFrame: Page turn pause, ignoring");
            return;
        }
        if (animationShowing) {
            RegulaLog.d("onFrame: Animation pause, ignoring");
            return;
        }
        // In torch scenarios frames wait while the BLE device is searched for or connecting.
        if (uvTorchPresent) {
            if (bleManager == null)
                return;
            if (bleManager.getConnectionState() == BLEWrapper.STATE_SEARCHING) {
                RegulaLog.d("Searching BLE device, pausing");
                return;
            }
            if (bleManager.getConnectionState() == BluetoothProfile.STATE_CONNECTING
                    || bleManager.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                RegulaLog.d("BLE device is connecting, pausing");
                // If the torch link is down during the UV/white stage and the connection time has
                // expired, the capture is aborted with an error.
                if (mCurrentProcessingStatus == DocReaderAction.PROCESS_WHITE_UV_IMAGES && bleManager.isConnectionTimeExpired()) {
                    DocumentReader.Instance().notifyClient(DocReaderAction.ERROR, "BLE device is not connected or lost connection");
                    finish();
                }
                return;
            }
            // When the core asks for UV/white images, the torch is idle and connected, and either
            // UV image is missing, all three images are discarded and a fresh flash sequence
            // starts. This frame is not used.
            if (mCurrentProcessingStatus == DocReaderAction.PROCESS_WHITE_UV_IMAGES &&
                    (bleManager.getConnectionState() == BluetoothProfile.STATE_CONNECTED
                            && !bleManager.isFlashing()
                            && !bleManager.isCommandWriting()
                            && (mUvL1Image == null || mUvL2Image == null))) {
                mUvL1Image = null;
                mUvL2Image = null;
                mWhiteL2Image = null;
                startUVWhiteImageProcess();
                return;
            }
        }

        // Frames are ignored until the fragment has finished applying a resolution or settings
        // change, so parameters never describe a stale frame size.
        if (!cameraFragment.isUpdateResolutionCompleted() || !cameraFragment.isUpdateSettingsCompleted()) {
            return;
        }

        // In the torch stage every frame goes to processFindingCoupleImages. Once all three images
        // exist and nothing is in flight, they are sent together with the white in-process frame,
        // and motion validation is turned back on.
        if (mCurrentProcessingStatus == DocReaderAction.PROCESS_WHITE_UV_IMAGES) {
            if (processFindingCoupleImages(bytes) && recognitionTaskFinishedWithoutFrame) {
                recognizeSerialImages(mInProcessFrame, mUvL1Image, mUvL2Image, mWhiteL2Image);
                isFramesValidation = true;
            }
        } else if (mCurrentProcessingStatus == DocReaderAction.PROCESS) {
            // Normal mode buffers the newest frame under the mutex. If nothing is in flight, it is
            // submitted immediately and the buffer is cleared; otherwise onCompleted picks it up
            // later. If generateImageData returns null, recognizeImageProcessing simply marks the
            // pipeline idle.
            final ImageData imageData = generateImageData(bytes, eRPRM_Lights.RPRM_LIGHT_WHITE_FULL, 0);
            synchronized (mutex) {
                mLastReceivedFrame = imageData;
                RegulaLog.d("onFrame: last frame saved to memory");
            }
            if (recognitionTaskFinishedWithoutFrame) {
                RegulaLog.d("onFrame: starting frame processing from camera");
                recognizeImageProcessing(imageData);
                mLastReceivedFrame = null;
            }
        }
    }

    @Override
    public boolean isFocusMoving() {
        // Returns the frame validation flag to the camera fragment, so it is false while the torch
        // sequence runs.
        return isFramesValidation;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (isSpecialScenarioSelected)
            return;

        // Speed is the change in the summed acceleration components divided by elapsed
        // milliseconds and scaled by 10000. Example: the sum goes from 0.2 to 1.0 over 40 ms,
        // giving 0.8 / 40 × 10000 = 200, which exceeds 150, so the device counts as moving.
        if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            long currentTime = System.currentTimeMillis();

            // Samples closer than 30 ms to the last accepted one are not measured; they clear the
            // moving flag without updating the stored components.
            if ((currentTime - lastUpdate) > 30) {
                long diffTime = (currentTime - lastUpdate);
                lastUpdate = currentTime;

                float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;

                if (speed > SHAKE_THRESHOLD) {
                    synchronized (mutex) {
                        mIsDeviceMoving = true;
                    }
                    // The keep-still hint is shown as a result status only while moving; it then
                    // clears after SCREEN_CLEAR_DELAY unless refreshed.
                    setMessageText(false, getString(R.string.strKeepDeviceStill));

                } else {
                    synchronized (mutex) {
                        mIsDeviceMoving = false;
                    }
                }

                last_x = x;
                last_y = y;
                last_z = z;
            } else {
                synchronized (mutex) {
                    mIsDeviceMoving = false;
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one, so later getIntent calls see the latest extras.
        setIntent(intent);
    }

    @Override
    public void onCompleted(int action, DocumentReaderResults results, String error) {

        RegulaLog.d("onFrameProcessingCompleted: action, " + action + ", error: " + error);
        // After a torch round the UV and white images are discarded, so the next round must
        // collect all three again.
        if (mCurrentProcessingStatus == DocReaderAction.PROCESS_WHITE_UV_IMAGES) {
            mUvL1Image = null;
            mUvL2Image = null;
            mWhiteL2Image = null;
        }

        synchronized (mutex) {
            mCurrentProcessingStatus = action;
        }

        // On COMPLETE with picture-on-bounds enabled, any saved scenario is restored and a still
        // picture is taken, and processPictureTaken ends through handleCompletion. Otherwise
        // handleCompletion decides between the next page and finishing.
        if (action == DocReaderAction.COMPLETE) {
            if (DocumentReader.Instance().functionality().isPictureOnBoundsReady()) {
                if (DocumentReader.Instance().savedScenario != null && !DocumentReader.Instance().savedScenario.isEmpty()) {
                    DocumentReader.Instance().processParams().scenario = DocumentReader.Instance().savedScenario;
                    DocumentReader.Instance().savedScenario = null;
                    mCurrentProcessingStatus = DocReaderAction.PROCESS;
                }
                disableUI();
                mIsImgCapture = true;
                cameraFragment.takePicture(new RegCameraFragment.ShutterCallback() {
                    @Override
                    public void onShutter() {
                        blinkOnShutter();
                    }
                }, new RegCameraFragment.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] bytes) {
                        String actualScenario = DocumentReader.Instance().processParams().scenario;
                        processPictureTaken(bytes, actualScenario);
                    }
                });
            } else {
                handleCompletion(results);
            }
            return;
        }

        // Results from frame processing tell the fragment whether to switch to high resolution,
        // and a UV/white request immediately starts another flash sequence.
        if ((action == DocReaderAction.PROCESS || action == DocReaderAction.PROCESS_WHITE_UV_IMAGES) && results != null) {
            if (cameraFragment != null) {
                cameraFragment.updateFrameResolutionSize(results.highResolution);
            }
            if (action == DocReaderAction.PROCESS_WHITE_UV_IMAGES) {
                startUVWhiteImageProcess();
            }
        }

        int docPositionStatus = 0;

        if (results != null) {

            // A detected position with at least one result entry means recognition is making
            // progress, so the main text switches to processing.
            if (results.documentPosition != null && results.jsonResult != null && results.jsonResult.results.size() > 0) {
                setMessageText(true, getString(R.string.strProcessingDocument));
            }

            // Tilt is checked before area. A document tilted 7 with area 30 shows only the
            // hold-straight hint, and either hint suppresses the focus and glare handling below.
            boolean wantFix = false;
            if (results.documentPosition != null) {
                RegulaLog.d("Document tilt angle:" + results.documentPosition.objIntAngleDev);
                RegulaLog.d("Document occupied area:" + results.documentPosition.objArea);

                docPositionStatus = 1;

                if (results.documentPosition.objIntAngleDev > OBJ_ANGLE_MAX) {
                    setMessageText(false, getString(R.string.strHoldDocumentStraight));
                    wantFix = true;
                } else if (results.documentPosition.objArea < OBJ_AREA_MIN) {
                    setMessageText(false, getString(R.string.strDocumentTooSmall));
                    wantFix = true;
                }
            }

            if (!wantFix) {
                // A zero at quality index 1 refocuses on the document's region, or on the whole
                // view if no position is known. A zero at index 0 instead shows the glare hint.
                if (results.getQualityResult(1) == 0) {
                    // The focus rectangle is converted from centre and size to its top-left
                    // corner. A centre of (400, 300) with width 200 and height 100 gives the
                    // rectangle at (300, 250) sized 200 by 100.
                    if (results.documentPosition != null)
                        cameraFragment.autoFocus(results.documentPosition.center.x - results.documentPosition.width / 2, results.documentPosition.center.y - results.documentPosition.height / 2, results.documentPosition.width, results.documentPosition.height, null);
                    else
                        cameraFragment.autoFocus(null);
                } else if (results.getQualityResult(0) == 0) {
                    setMessageText(false, getString(R.string.strGlaresOnDocument));
                }
            }
        }

        // The frame is redrawn only when the detection state changes, which switches it between
        // the active and default colour.
        if (docPositionStatus != mCurrentDocPositionStatus) {
            synchronized (mutex) {
                mCurrentDocPositionStatus = docPositionStatus;
            }
            drawFrame(mCurrentDegrees);
        }

        // A border image changed through customization also triggers a redraw.
        if (DocumentReader.Instance().customization().getBorderBackgroundImage() != mCurrentFrameImage) {
            synchronized (mutex) {
                mCurrentFrameImage = DocumentReader.Instance().customization().getBorderBackgroundImage();
            }
            drawFrame(mCurrentDegrees);
        }

        // PROCESS results reach the client only when a document position was found; every other
        // action is always forwarded.
        if (action == DocReaderAction.PROCESS) {
            if (results != null && results.documentPosition != null) {
                DocumentReader.Instance().notifyClient(action, error);
            }
        } else {
            DocumentReader.Instance().notifyClient(action, error);
        }

        synchronized (mutex) {
            // After a PROCESS result the buffered frame is submitted at once, chaining
            // recognitions; a null buffer just marks the pipeline idle. Any other action ends the
            // in-flight task.
            if (action == DocReaderAction.PROCESS) {
                RegulaLog.d("onCompleted: starting to process frame from memory");
                recognizeImageProcessing(mLastReceivedFrame);
                mLastReceivedFrame = null;
            } else {
                RegulaLog.d("onCompleted: finished with status " + action);
                recognitionTaskFinishedWithoutFrame = true;
            }
        }
    }

    private void processPictureTaken(byte[] bytes, final String scenario) {

        // The still image is decoded sampled to the fragment's picture size, and the parameters
        // use the decoded bitmap's real dimensions.
        final Bitmap bmp = Common.decodeSampledBitmapFromByteArray(bytes, cameraFragment.getPictureWidth(), cameraFragment.getPictureHeight());
        final ImageInputParam ii = getParams(cropFrame, bmp.getWidth(), bmp.getHeight(), 254);

        // The clipping rectangle is mapped from overlay to camera UI coordinates, then scaled with
        // swapped axes, because UI rows correspond to bitmap columns. Example: UI 1080×1920 and
        // bitmap 3840×2160 give k1 = 2160/1080 = 2 and k2 = 3840/1920 = 2, so a clip top of 600
        // becomes frameLeft 1200.
        if (!this.cropFrame.equals("none")) {
            Rect clipRect = mOverlayFrameView.getClippingRect();
            if (cameraFragment.getCameraOrientation() == 270) {
                clipRect = Common.convertRect(clipRect, mOverlayFrameView, mCameraUi, true);
            } else {
                clipRect = Common.convertRect(clipRect, mOverlayFrameView, mCameraUi, false);
            }
            float k1 = (float) bmp.getHeight() / mCameraUi.getWidth();
            float k2 = (float) bmp.getWidth() / mCameraUi.getHeight();
            ii.frameLeft = (int) (clipRect.top * k2);
            ii.frameRight = (int) (clipRect.bottom * k2);
            ii.frameTop = (int) (clipRect.left * k1);
            ii.frameBottom = (int) (clipRect.right * k1);
        }

        // The process params scenario is switched for this recognition. The callback restores it
        // only when a capture button scenario was configured, since otherwise no switch away from
        // the current one happened.
        final String prevScenario = DocumentReader.Instance().processParams().scenario;
        DocumentReader.Instance().processParams().scenario = scenario;

        DocumentReader.Instance().recognizeImage(bmp, ii, new DocumentReader.DocumentReaderCompletion() {
            @Override
            public void onCompleted(int action, DocumentReaderResults documentReaderResults, String error) {

                if (DocumentReader.Instance().processParams().captureButtonScenario != null)
                    DocumentReader.Instance().processParams().scenario = prevScenario;

                // The bitmap is recycled once recognition has reported back, then completion is
                // handled as for a frame result.
                bmp.recycle();
                handleCompletion(documentReaderResults);
            }
        });
    }

    private void disableUI() {
        // Buttons are disabled and orientation and sensor updates stop, so the UI state stays
        // fixed while a still picture is processed.
        mCaptureBtn.setEnabled(false);
        mLightBtn.setEnabled(false);
        mCloseBtn.setEnabled(false);
        mCameraSwapBtn.setEnabled(false);
        synchronized (mutex) {
            if (orientationEventListener != null) {
                orientationEventListener.disable();
            }
            if (mSensorAccelerometer != null) {
                mSensorManager.unregisterListener(this,
                        mSensorAccelerometer);
            }
            if (mLightSensor != null)
                mSensorManager.unregisterListener(this, mLightSensor);
        }
    }

    private void handleCompletion(DocumentReaderResults results) {

        // Null results skip straight to the COMPLETE notification and finish.
        if (results != null) {
            DocumentReaderScenarioFull sc = null;
            if (!DocumentReader.Instance().processParams().scenario.isEmpty()) {
                sc = DocumentReader.Instance().getScenario(DocumentReader.Instance().processParams().scenario);
            }

            boolean singlePageScenario = false;
            // A scenario with multiPageOff equal to 1 is single-page and always finishes here.
            if (sc != null && sc.multiPageOff == 1) {
                singlePageScenario = true;
            }

            // Another page is requested only for frame-based multipage processing when the results
            // say more pages exist; still captures never continue.
            if (!singlePageScenario && !mIsImgCapture && DocumentReader.Instance().processParams().multipageProcessing && results.morePagesAvailable != 0) {
                RegulaLog.d("Visual Processing finished: More pages available for document");

                DocumentReader.Instance().notifyClient(DocReaderAction.MORE_PAGES_AVAILABLE, null);
                DocumentReader.Instance().startNewPage();

                synchronized (mutex) {
                    // The next-page hint lasts three half-flip durations, and frames pause for
                    // that time through mPageTurning. The flip animation clears the flag when
                    // shown; otherwise a timer of the same length does.
                    setMessageText(false, getString(R.string.strPresentNextPage), getResources().getInteger(R.integer.reg_card_flip_time_half) * 3);
                    mPageTurning = true;
                }

                if (DocumentReader.Instance().customization().isShowNextPageAnimation()) {
                    showFlipAnimation();
                } else {
                    HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mutex) {
                                mPageTurning = false;
                            }
                        }
                    }, getResources().getInteger(R.integer.reg_card_flip_time_half) * 3);
                }

                if (DocumentReader.Instance().functionality().isShowSkipNextPageButton()) {
                    mSkipPageBtn.setVisibility(View.VISIBLE);
                }

                // update drawn frame
                synchronized (mutex) {
                    // The detection state and processing mode are reset and the pipeline is marked
                    // idle, so the next page starts with a default frame and normal frame
                    // processing.
                    mCurrentDocPositionStatus = 0;
                    mCurrentProcessingStatus = DocReaderAction.PROCESS;
                }
                drawFrame(mCurrentDegrees);
                recognitionTaskFinishedWithoutFrame = true;
                return;
            }
        }
        // Everything else ends the session: the client is told COMPLETE and the screen closes.
        RegulaLog.d("Processing finished: sending broadcast");
        DocumentReader.Instance().notifyClient(DocReaderAction.COMPLETE, null);
        RegulaLog.d("Processing finished: closing CaptureActivity");
        finish();
    }

    private void blinkOnShutter() {
        // The processing message stays on screen, the spinner shows and the focus view flashes
        // white, fading out over 250 ms, as a shutter cue.
        setMessageText(true, getString(R.string.strPhotoProcessing), SCREEN_CLEAR_DELAY_FOREVER);
        mLoadingBar.setVisibility(View.VISIBLE);
        mOverlayFocusView.setBackgroundColor(Color.WHITE);
        mOverlayFocusView.animate().alpha(0f).setDuration(250).start();
    }

    // orientation values: 0 - undefined, 1 - portrait, 2 - landscape
    private void orientationChanged(int iAngle) {
        // Angles from 315 to 45 and 135 to 225 give 90 when landscape is forced (frame orientation
        // 2, or 0 with functionality 2), otherwise 0. Angles from 45 to 135 give -90 and 225 to
        // 315 give 90 for a landscape frame, or for frame 0 with functionality 0 or 2. Example:
        // frame 0, functionality 0, angle 100 gives -90. The unknown angle -1 matches no band and
        // keeps the current rotation.
        synchronized (mutex) {
            int iNewRotation = mCurrentDegrees;
            if ((iAngle > 315 && iAngle <= 360) || (iAngle >= 0 && iAngle <= 45)) {
                switch (mFrameOrientation) {
                    case 0:
                        switch (DocumentReader.Instance().functionality().getOrientation()) {
                            case 2:
                                iNewRotation = 90;
                                break;
                            default:
                                iNewRotation = 0;
                                break;
                        }
                        break;
                    case 2:
                        iNewRotation = 90;
                        break;
                    default:
                        iNewRotation = 0;
                        break;
                }
            } else if (iAngle > 45 && iAngle <= 135) {
                switch (mFrameOrientation) {
                    case 0:
                        switch (DocumentReader.Instance().functionality().getOrientation()) {
                            case 0:
                                iNewRotation = -90;
                                break;
                            case 2:
                                iNewRotation = -90;
                                break;
                            default:
                                iNewRotation = 0;
                                break;
                        }
                        break;
                    case 2:
                        iNewRotation = -90;
                        break;
                    default:
                        iNewRotation = 0;
                        break;

                }
            } else if (iAngle > 135 && iAngle <= 225) {
                switch (mFrameOrientation) {
                    case 0:
                        switch (DocumentReader.Instance().functionality().getOrientation()) {
                            case 2:
                                iNewRotation = 90;
                                break;
                            default:
                                iNewRotation = 0;
                                break;
                        }
                        break;
                    case 2:
                        iNewRotation = 90;
                        break;
                    default:
                        iNewRotation = 0;
                        break;
                }
            } else if (iAngle > 225 && iAngle <= 315) {
                switch (mFrameOrientation) {
                    case 0:
                        switch (DocumentReader.Instance().functionality().getOrientation()) {
                            case 0:
                                iNewRotation = 90;
                                break;
                            case 2:
                                iNewRotation = 90;
                                break;
                            default:
                                iNewRotation = 0;
                                break;

                        }
                        break;
                    case 2:
                        iNewRotation = 90;
                        break;
                    default:
                        iNewRotation = 0;
                        break;
                }
            }

            // Views are changed only when the rotation actually changes, avoiding a relayout for
            // every sensor reading.
            if (iNewRotation != mCurrentDegrees) {
                mCurrentDegrees = iNewRotation;
                setUIRotation(iNewRotation);
                drawFrame(iNewRotation);
            }
        }
    }

    private void setUIRotation(final int degrees) {
        // Main status views are shown only when status messages are enabled; otherwise the chosen
        // view is made invisible instead of being removed from layout.
        int visibility;
        if (DocumentReader.Instance().customization().isShowStatusMessages()) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }
        // Every status view is hidden first, then exactly one main view and one result view target
        // are chosen for the rotation. Floating variants are used when their position multiplier
        // is above 0.
        mInfoTextViewClock.setVisibility(View.GONE);
        mCurrentStatusTvClock.setVisibility(View.GONE);
        mInfoTextViewCounter.setVisibility(View.GONE);
        mCurrentStatusTvCounter.setVisibility(View.GONE);
        mInfoTextViewPort.setVisibility(View.INVISIBLE);
        mCurrentStatusTvPort.setVisibility(View.GONE);
        mFloatingCurrentStatusTv.setVisibility(View.GONE);
        mFloatingCurrentLandscapeCounterTextView.setVisibility(View.GONE);
        mFloatingCurrentLandscapeClockTextView.setVisibility(View.GONE);
        mFloatingInfoTextView.setVisibility(View.GONE);
        mFloatingInfoLandscapeClockTextView.setVisibility(View.GONE);
        mFloatingInfoLandscapeCounterTextView.setVisibility(View.GONE);
        // Rotation 0 and any unexpected value use the portrait ratio. -90 and 90 use the landscape
        // ratio and show the torch status on the side matching the rotation.
        if (selectedScenario != null) {
            switch (degrees) {
                default:
                    if (DocumentReader.Instance().customization().getStatusPositionMultiplier() > 0) {
                        mFloatingInfoTextView.setVisibility(visibility);
                    } else {
                        mInfoTextViewPort.setVisibility(visibility);
                    }
                    if (DocumentReader.Instance().customization().getResultStatusPositionMultiplier() > 0) {
                        mCurrentStatusTv = mFloatingCurrentStatusTv;
                    } else {
                        mCurrentStatusTv = mCurrentStatusTvPort;
                    }

                    mOverlayFrameView.setDocFrameRatio(selectedScenario.frameKWHPortrait);
                    break;
                case -90:
                    if (DocumentReader.Instance().customization().getStatusPositionMultiplier() > 0) {
                        mFloatingInfoLandscapeCounterTextView.setVisibility(visibility);
                    } else {
                        mInfoTextViewCounter.setVisibility(visibility);
                    }

                    if (DocumentReader.Instance().customization().getResultStatusPositionMultiplier() > 0) {
                        mCurrentStatusTv = mFloatingCurrentLandscapeCounterTextView;
                    } else {
                        mCurrentStatusTv = mCurrentStatusTvCounter;
                    }
                    mOverlayFrameView.setDocFrameRatio(selectedScenario.frameKWHLandscape);
                    if (uvTorchPresent) {
                        torchStatusLeftLl.setVisibility(View.VISIBLE);
                        torchStatusRightLl.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 90:
                    if (DocumentReader.Instance().customization().getStatusPositionMultiplier() > 0) {
                        mFloatingInfoLandscapeClockTextView.setVisibility(visibility);
                    } else {
                        mInfoTextViewClock.setVisibility(visibility);
                    }
                    if (DocumentReader.Instance().customization().getResultStatusPositionMultiplier() > 0) {
                        mCurrentStatusTv = mFloatingCurrentLandscapeClockTextView;
                    } else {
                        mCurrentStatusTv = mCurrentStatusTvClock;
                    }

                    mOverlayFrameView.setDocFrameRatio(selectedScenario.frameKWHLandscape);
                    if (uvTorchPresent) {
                        torchStatusLeftLl.setVisibility(View.INVISIBLE);
                        torchStatusRightLl.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
        // Margins are computed after layout, so measured sizes are available. They are half the
        // overlay size times the multiplier: width 1000 with multiplier 0.5 gives a margin of 250.
        mOverlayFrameView.post(new Runnable() {
            @Override
            public void run() {

                int margin = (int) (((double) mOverlayFrameView.getMeasuredWidth() / 2) * DocumentReader.Instance().customization().getStatusPositionMultiplier());
                int marginBottom = (int) (((double) mOverlayFrameView.getMeasuredHeight() / 2) * DocumentReader.Instance().customization().getStatusPositionMultiplier());
                int marginResult = (int) (((double) mOverlayFrameView.getMeasuredWidth() / 2) * DocumentReader.Instance().customization().getResultStatusPositionMultiplier());
                int marginResultBottom = (int) (((double) mOverlayFrameView.getMeasuredHeight() / 2) * DocumentReader.Instance().customization().getResultStatusPositionMultiplier());

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFloatingInfoLandscapeClockTextView.getLayoutParams();
                //top margin of landscape = right margin of portrait
                params.rightMargin = margin;
                mFloatingInfoLandscapeClockTextView.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) mFloatingCurrentLandscapeClockTextView.getLayoutParams();
                //result top margin of landscape = result right margin of portrait
                params.rightMargin = marginResult;
                mFloatingCurrentLandscapeClockTextView.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) mFloatingInfoLandscapeCounterTextView.getLayoutParams();
                //bottom margin of landscape = left margin of portrait
                params.leftMargin = margin;
                mFloatingInfoLandscapeCounterTextView.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) mFloatingCurrentLandscapeCounterTextView.getLayoutParams();
                //result bottom margin of landscape = result left margin of portrait
                params.leftMargin = marginResult;
                mFloatingCurrentLandscapeCounterTextView.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) mFloatingInfoTextView.getLayoutParams();
                //left margin of landscape = top margin of portrait
                params.topMargin = marginBottom;
                mFloatingInfoTextView.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) mFloatingCurrentStatusTv.getLayoutParams();
                //result left margin of landscape = result top margin of portrait
                params.topMargin = marginResultBottom;
                mFloatingCurrentStatusTv.setLayoutParams(params);
            }
        });
        // A help animation still playing is hidden when the UI rotates, since it was sized and
        // moved for the previous rotation.
        if (animationShowing) {
            mSlideInAnimationIv.clearAnimation();
            mSlideInAnimationIv.setVisibility(View.GONE);
        }
        // The flip images and the two corner buttons rotate with the UI, while the layout itself
        // stays fixed.
        mFlipInAnimationIv.setRotation(degrees);
        mFlipOutAnimationIv.setRotation(degrees);
        mSkipPageBtn.setRotation(degrees);
        mCameraSwapBtn.setRotation(degrees);
    }

    private void drawFrame(final int iRotation) {
        if (cropFrame != null) {
            if (!cropFrame.equals("none")) {
                // A detected document paints the frame in the active colour, green by default.
                // Each detection reposts the one-second reset, so the frame stays active while
                // detections keep arriving, and the capture button may be scheduled with the
                // detect delay.
                if (mCurrentDocPositionStatus == 1) {
                    if (DocumentReader.Instance().customization().getCameraFrameActiveColor() != null && !DocumentReader.Instance().customization().getCameraFrameActiveColor().isEmpty()) {
                        mOverlayFrameView.setDrawingColor(Color.parseColor(DocumentReader.Instance().customization().getCameraFrameActiveColor()));
                    } else {
                        mOverlayFrameView.setDrawingColor(Color.GREEN);
                    }
                    mOverlayFrameView.setTag(OverlayFrameViewState.ACTIVE);
                    HANDLER.removeCallbacks(clearFrameColor);
                    HANDLER.postDelayed(clearFrameColor, 1000);
                    if (mCaptureBtn.getVisibility() != View.VISIBLE && DocumentReader.Instance().functionality().isShowCaptureButton()) {
                        setUpHandlerForShowCaptureButton(DocumentReader.Instance().functionality().getShowCaptureButtonDelayFromDetect());
                    }
                } else {
                    // Without a detection only the tag is reset; the colour itself is restored by
                    // clearFrameColor.
                    if (((Integer) mOverlayFrameView.getTag()) != OverlayFrameViewState.DEFAULT)
                        mOverlayFrameView.setTag(OverlayFrameViewState.DEFAULT);
                }

                // A border width of 0 or less uses the resource thickness. Otherwise the value is
                // converted from dp, so 3 dp at density 2.0 becomes a 6-pixel stroke.
                if (DocumentReader.Instance().customization().getCameraFrameBorderWidth() <= 0) {
                    mOverlayFrameView.setStrokeWidth((int) getResources().getDimension(R.dimen.reg_crop_frame_thickness));
                } else {
                    Resources r = getResources();
                    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DocumentReader.Instance().customization().getCameraFrameBorderWidth(), r.getDisplayMetrics());
                    mOverlayFrameView.setStrokeWidth((int) px);
                }
                mOverlayFrameView.setShapeType(DocumentReader.Instance().customization().getCameraFrameShapeType());
                mOverlayFrameView.setCameraFrameLineLength(DocumentReader.Instance().customization().getCameraFrameLineLength());

                // The mask alpha is scaled to a 0–255 byte, so 0.5 becomes 127 and darkens the
                // bars and the area around the frame.
                if (DocumentReader.Instance().customization().isShowBackgroundMask()) {
                    int maskTransparent = (int) (255 * DocumentReader.Instance().customization().getBackgroundMaskAlpha());
                    mTopTextGroup.setBackgroundColor(Color.argb(maskTransparent, 0, 0, 0));
                    mButtonLayout.setBackgroundColor(Color.argb(maskTransparent, 0, 0, 0));
                    mOverlayFrameView.setAlpha(DocumentReader.Instance().customization().getBackgroundMaskAlpha());
                } else {
                    mTopTextGroup.setBackgroundColor(Color.TRANSPARENT);
                    mRightTextGroup.setBackgroundColor(Color.TRANSPARENT);
                    mLeftTextGroup.setBackgroundColor(Color.TRANSPARENT);
                    mButtonLayout.setBackgroundColor(Color.TRANSPARENT);
                    mOverlayFrameView.setAlpha(0);
                }
            } else {
                // Mode "none" draws nothing visible and tags the view NONE, so
                // performCustomization never redraws it for a colour change.
                mOverlayFrameView.setDrawingColor(Color.TRANSPARENT);
                mOverlayFrameView.setTag(OverlayFrameViewState.NONE);
            }
            mOverlayFrameView.setShowLogo(DocumentReader.Instance().licenseResult().license().isShowLogo());
            mOverlayFrameView.setCustomDrawable(DocumentReader.Instance().customization().getBorderBackgroundImage());
            mOverlayFrameView.setFrameSize(cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight());

            // When the preview holder is taller than the preview, half the gap minus the bar
            // heights gives the frame offsets, clamped at 0. A holder of 2000 and a preview of
            // 1600 leave 200, and minus a 150 button bar that is 50.
            if (cameraPreviewHolder.getHeight() - cameraFragment.getPreviewHeight() > 0) {
                int topMostValue = (cameraPreviewHolder.getHeight() - cameraFragment.getPreviewHeight()) / 2 - mButtonLayout.getHeight();
                if (topMostValue <= 0)
                    topMostValue = 0;
                int leftMostValue = (cameraPreviewHolder.getHeight() - cameraFragment.getPreviewHeight()) / 2 - mTopTextGroup.getHeight();
                if (leftMostValue <= 0)
                    leftMostValue = 0;
                mOverlayFrameView.drawRect(cropFrame, iRotation, leftMostValue, topMostValue);
            } else {
                mOverlayFrameView.drawRect(cropFrame, iRotation, 0, 0);
            }

            // Each call made before the delay passes posts another delayed redraw. The first
            // redraw after the delay shows the help animation once if enabled, and that sets
            // animationShowing to block frames.
            if (!animationDelayPassed) {
                HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mutex) {
                            animationDelayPassed = true;
                            drawFrame(mCurrentDegrees);
                        }
                    }
                }, ANIMATION_DELAY);
            } else if (!wasHelpAnimationShown && DocumentReader.Instance().customization().isShowHelpAnimation()) {
                wasHelpAnimationShown = true;
                animationShowing = true;
                showAssistAnimation(iRotation);
            }
        }
    }

    private void showAssistAnimation(final int rotation) {

        // No help animation during a page flip, since both use the same area.
        if (mPageTurning)
            return;

        mSlideInAnimationIv.setRotation(rotation);
        if (DocumentReader.Instance().customization().getHelpAnimationImageID() != -1)
            mSlideInAnimationIv.setImageResource(DocumentReader.Instance().customization().getHelpAnimationImageID());
        mSlideInAnimationIv.post(new Runnable() {
            @Override
            public void run() {
                mSlideInAnimationIv.clearAnimation();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSlideInAnimationIv.getLayoutParams();
                // The help image is half the clipping rectangle, with width and height swapped in
                // landscape so it lines up with the rotated frame.
                if (mOverlayFrameView.getClippingRect() != null) {
                    if (rotation == 0) {
                        params.height = mOverlayFrameView.getClippingRect().height() / 2;
                        params.width = mOverlayFrameView.getClippingRect().width() / 2;
                    } else {
                        params.height = mOverlayFrameView.getClippingRect().width() / 2;
                        params.width = mOverlayFrameView.getClippingRect().height() / 2;
                    }
                }
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                mSlideInAnimationIv.setLayoutParams(params);

                PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.8f);
                PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.8f);
                final ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(mSlideInAnimationIv, scaleX, scaleY);
                final ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(mSlideInAnimationIv, View.ALPHA, 0.f);

                ObjectAnimator moveAnim;

                // The image slides in from twice its size away, from below for -90, above for 90
                // and the left in portrait. It then scales to 1.8 and fades, in sequence, and only
                // the fade end releases the frame gate.
                switch (rotation) {
                    case -90:
                        moveAnim = ObjectAnimator.ofFloat(mSlideInAnimationIv, View.TRANSLATION_Y, mSlideInAnimationIv.getHeight() * 2, 0);
                        break;
                    case 90:
                        moveAnim = ObjectAnimator.ofFloat(mSlideInAnimationIv, View.TRANSLATION_Y, mSlideInAnimationIv.getHeight() * -2, 0);
                        break;
                    default:
                        moveAnim = ObjectAnimator.ofFloat(mSlideInAnimationIv, View.TRANSLATION_X, mSlideInAnimationIv.getWidth() * -2, 0);
                }
                moveAnim.setDuration(getResources().getInteger(R.integer.reg_scale_anim_time));
                scaleAnim.setDuration(getResources().getInteger(R.integer.reg_scale_anim_time));
                fadeAnim.setDuration(getResources().getInteger(R.integer.reg_scale_anim_time));

                fadeAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animationShowing = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                final AnimatorSet objAnimatorSet = new AnimatorSet();
                objAnimatorSet.playSequentially(moveAnim, scaleAnim, fadeAnim);
                // The sequence starts after half the animation duration, giving the layout change
                // time to apply first.
                HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSlideInAnimationIv.setVisibility(View.VISIBLE);
                        objAnimatorSet.start();
                    }
                }, getResources().getInteger(R.integer.reg_scale_anim_time) / 2);
            }
        });

    }

    private void showFlipAnimation() {

        // Any help image is faded out and frames are paused before the page flip starts.
        mSlideInAnimationIv.clearAnimation();
        mSlideInAnimationIv.animate().alpha(0f).setDuration(300);
        synchronized (mutex) {
            mPageTurning = true;
        }
        if (DocumentReader.Instance().customization().getMultipageAnimationFrontImage() != -1)
            mFlipOutAnimationIv.setImageResource(DocumentReader.Instance().customization().getMultipageAnimationFrontImage());
        if (DocumentReader.Instance().customization().getMultipageAnimationBackImage() != -1)
            mFlipInAnimationIv.setImageResource(DocumentReader.Instance().customization().getMultipageAnimationBackImage());

        AnimatorSet set_out, set_in;

        // Portrait and landscape use separate flip animator resources.
        if (mCurrentDegrees == 0) {
            set_out = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.reg_flip_out);
            set_in = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.reg_flip_in);
        } else {
            set_out = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.reg_flip_out_land);
            set_in = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.reg_flip_in_land);
        }

        set_in.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                synchronized (mutex) {
                    mPageTurning = false;
                }
                mFlipInAnimationIv.animate().alpha(0f).setDuration(getResources().getInteger(R.integer.reg_card_flip_time_half)).start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // A camera distance scaled by screen density keeps the 3D flip from looking distorted on
        // dense screens.
        float scale = getResources().getDisplayMetrics().density * getResources().getInteger(R.integer.reg_camera_distance);

        mFlipOutAnimationIv.setCameraDistance(scale);
        mFlipInAnimationIv.setCameraDistance(scale);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFlipOutAnimationIv.getLayoutParams();
        // In portrait the card is 90% of the overlay width; in landscape width and height are
        // swapped to match the rotated overlay.
        if (mCurrentDegrees == 0) {
            lp.height = mOverlayFrameView.getMeasuredHeight();
            lp.width = (int) (mOverlayFrameView.getMeasuredWidth() * 0.9);
        } else {
            lp.height = mOverlayFrameView.getMeasuredWidth();
            lp.width = mOverlayFrameView.getMeasuredHeight();
        }
        mFlipOutAnimationIv.setLayoutParams(lp);
        mFlipInAnimationIv.setLayoutParams(lp);

        final Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setFillAfter(true);
        anim.setDuration(getResources().getInteger(R.integer.reg_card_flip_time_half));
        // The front image first fades in over half a flip time, then both flip animators start
        // together. The flip-in end clears mPageTurning and fades the back image.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                set_out.setTarget(mFlipOutAnimationIv);
                set_in.setTarget(mFlipInAnimationIv);
                set_out.start();
                set_in.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mFlipOutAnimationIv.setVisibility(View.VISIBLE);
        mFlipOutAnimationIv.startAnimation(anim);
    }

    private void setMessageText(boolean isMainText, String text) {
        // Uses the default one-second clear delay.
        setMessageText(isMainText, text, SCREEN_CLEAR_DELAY);
    }

    private void setMessageText(boolean isMainText, String text, int clearDelay) {
        // All messages are ignored during a page flip, so the next-page hint set just before it
        // stays visible.
        if (!mPageTurning) {
            if (isMainText) {
                // Main text goes to all six main status views at once, so switching rotation never
                // shows stale text. The reset runnable is reposted, so the latest message gets its
                // full delay.
                if (!isCustomStatus) {
                    if (DocumentReader.Instance().customization().isShowStatusMessages()) {
                        mInfoTextViewPort.setText(text);
                        mInfoTextViewClock.setText(text);
                        mInfoTextViewCounter.setText(text);
                        mFloatingInfoTextView.setText(text);
                        mFloatingInfoLandscapeClockTextView.setText(text);
                        mFloatingInfoLandscapeCounterTextView.setText(text);
                        if (clearDelay != SCREEN_CLEAR_DELAY_FOREVER) {
                            HANDLER.removeCallbacks(clearMainTextRunnable);
                            HANDLER.postDelayed(clearMainTextRunnable, clearDelay);
                        }
                    }
                }
            } else {
                if (DocumentReader.Instance().customization().isShowResultStatusMessages()) {
                    // A custom result status keeps its text but is still made visible and
                    // auto-hidden like any other result message.
                    if (!isCustomResultStatus) {
                        mCurrentStatusTv.setText(text);
                    }
                    mCurrentStatusTv.setVisibility(View.VISIBLE);
                    if (clearDelay != SCREEN_CLEAR_DELAY_FOREVER) {
                        HANDLER.removeCallbacks(clearCurrentTextRunnable);
                        HANDLER.postDelayed(clearCurrentTextRunnable, clearDelay);
                    }
                }
            }
        }
    }

    private final Runnable clearFrameColor = new Runnable() {
        @Override
        public void run() {
            // Restores the default frame colour one second after the last detection and redraws,
            // which reschedules nothing unless a document is detected again.
            if (DocumentReader.Instance().customization().getCameraFrameDefaultColor() != null && !DocumentReader.Instance().customization().getCameraFrameDefaultColor().isEmpty()) {
                mOverlayFrameView.setDrawingColor(Color.parseColor(DocumentReader.Instance().customization().getCameraFrameDefaultColor()));
            } else {
                mOverlayFrameView.setDrawingColor(Color.WHITE);
            }
            mOverlayFrameView.setTag(OverlayFrameViewState.DEFAULT);
            drawFrame(mCurrentDegrees);
        }
    };

    private final Runnable clearCurrentTextRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides the result status view that is current when the runnable fires.
            mCurrentStatusTv.setVisibility(View.GONE);
        }
    };

    private final Runnable clearMainTextRunnable = new Runnable() {
        @Override
        public void run() {
            // Resets every main status view to the looking-for-document text.
            mInfoTextViewPort.setText(getText(R.string.strLookingDocument));
            mInfoTextViewClock.setText(getText(R.string.strLookingDocument));
            mInfoTextViewCounter.setText(getText(R.string.strLookingDocument));
            mFloatingInfoTextView.setText(getText(R.string.strLookingDocument));
            mFloatingInfoLandscapeClockTextView.setText(getText(R.string.strLookingDocument));
            mFloatingInfoLandscapeCounterTextView.setText(getText(R.string.strLookingDocument));
        }
    };

    private void setUpHandlerForShowCaptureButton(long delay) {
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCaptureBtn.getVisibility() != View.VISIBLE) {
                    mCaptureBtn.setVisibility(View.VISIBLE);
                }
            }
        }, delay * 1000);
    }

    private ImageInputParam getParams(String frame, int width, int height, int type) {

        ImageInputParam inputImageParams = new ImageInputParam(width, height, type);

        // Sensor exposure data is copied from the camera, so recognition sees the capture
        // conditions.
        inputImageParams.sensorSensitivity = cameraFragment.getSensorSensitivity();
        inputImageParams.frameDuration = cameraFragment.getSensorFrameDuration();
        inputImageParams.exposureTime = cameraFragment.getSensorExposureTime();

        // Front cameras add the sensor orientation modulo 360: 90 + 270 gives 0. Back cameras
        // subtract it without normalizing, so 0 - 90 gives -90.
        if (cameraFragment.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            inputImageParams.rotation = (mCurrentDegrees + cameraFragment.getCameraOrientation()) % 360;
        } else {
            inputImageParams.rotation = mCurrentDegrees - cameraFragment.getCameraOrientation();
        }
        return inputImageParams;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // When the state test passes, as it does for a connected torch, recognition resumes by
        // clearing the buffer and marking the pipeline idle. Any other state cancels the capture
        // and closes the screen.
        if (bleManager.getConnectionState() == BLEWrapper.STATE_SEARCHING
                && bleManager.getConnectionState() == BluetoothProfile.STATE_CONNECTING
                || bleManager.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            synchronized (mutex) {
                mLastReceivedFrame = null;
                recognitionTaskFinishedWithoutFrame = true;
            }
            return;
        }

        DocumentReader.Instance().notifyClient(DocReaderAction.CANCEL, null);
        finish();
    }

    @Override
    public void performRequestFromCore(RequestResponseData requestResponseData, boolean connectionError, String message) {

    }

    @Override
    public void performCustomization() {
        // A status text supplied through customization replaces the text on all main views. The
        // pending reset is cancelled only on the switch into custom mode, and a null value returns
        // control to setMessageText.
        String statusTextFromCoreFW = DocumentReader.Instance().customization().getStatus();
        if (statusTextFromCoreFW != null) {
            if (!isCustomStatus) {
                HANDLER.removeCallbacks(clearMainTextRunnable);
            }
            isCustomStatus = true;
            mInfoTextViewPort.setText(statusTextFromCoreFW);
            mInfoTextViewClock.setText(statusTextFromCoreFW);
            mInfoTextViewCounter.setText(statusTextFromCoreFW);
            mFloatingInfoTextView.setText(statusTextFromCoreFW);
            mFloatingInfoLandscapeClockTextView.setText(statusTextFromCoreFW);
            mFloatingInfoLandscapeCounterTextView.setText(statusTextFromCoreFW);
        } else {
            isCustomStatus = false;
        }

        String resultStatusTextFromCoreFW = DocumentReader.Instance().customization().getResultStatus();
        // A custom result status is written to every result view, including the current target,
        // and its pending hide is cancelled on entry.
        if (resultStatusTextFromCoreFW != null) {
            if (!isCustomResultStatus) {
                HANDLER.removeCallbacks(clearCurrentTextRunnable);
            }

            isCustomResultStatus = true;
            mCurrentStatusTv.setText(resultStatusTextFromCoreFW);
            mCurrentStatusTvClock.setText(resultStatusTextFromCoreFW);
            mCurrentStatusTvCounter.setText(resultStatusTextFromCoreFW);
            mCurrentStatusTvPort.setText(resultStatusTextFromCoreFW);
            mFloatingCurrentStatusTv.setText(resultStatusTextFromCoreFW);
            mFloatingCurrentLandscapeClockTextView.setText(resultStatusTextFromCoreFW);
            mFloatingCurrentLandscapeCounterTextView.setText(resultStatusTextFromCoreFW);
        } else {
            isCustomResultStatus = false;
        }

        // Colour strings are parsed inside try blocks, so a malformed value is only logged and the
        // previous colour stays.
        if (DocumentReader.Instance().customization().getStatusTextColor() != null && !DocumentReader.Instance().customization().getStatusTextColor().isEmpty()) {
            try {
                int color = Color.parseColor(DocumentReader.Instance().customization().getStatusTextColor());
                mInfoTextViewPort.setTextColor(color);
                mInfoTextViewCounter.setTextColor(color);
                mInfoTextViewClock.setTextColor(color);
                mFloatingInfoTextView.setTextColor(color);
                mFloatingInfoLandscapeClockTextView.setTextColor(color);
                mFloatingInfoLandscapeCounterTextView.setTextColor(color);
            } catch (Exception e) {
                RegulaLog.d(e);
            }
        }
        if (DocumentReader.Instance().customization().getStatusTextFont() != null) {
            mInfoTextViewPort.setTypeface(DocumentReader.Instance().customization().getStatusTextFont());
            mInfoTextViewCounter.setTypeface(DocumentReader.Instance().customization().getStatusTextFont());
            mInfoTextViewClock.setTypeface(DocumentReader.Instance().customization().getStatusTextFont());
            mFloatingInfoTextView.setTypeface(DocumentReader.Instance().customization().getStatusTextFont());
            mFloatingInfoLandscapeClockTextView.setTypeface(DocumentReader.Instance().customization().getStatusTextFont());
            mFloatingInfoLandscapeCounterTextView.setTypeface(DocumentReader.Instance().customization().getStatusTextFont());
        }
        if (DocumentReader.Instance().customization().getStatusTextSize() > 0) {
            mInfoTextViewPort.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.Instance().customization().getStatusTextSize());
            mInfoTextViewCounter.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.Instance().customization().getStatusTextSize());
            mInfoTextViewClock.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.Instance().customization().getStatusTextSize());
            mFloatingInfoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.Instance().customization().getStatusTextSize());
            mFloatingInfoLandscapeCounterTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.Instance().customization().getStatusTextSize());
            mFloatingInfoLandscapeClockTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.Instance().customization().getStatusTextSize());
        }

        if (DocumentReader.Instance().customization().getResultStatusTextColor() != null && !DocumentReader.Instance().customization().getResultStatusTextColor().isEmpty()) {
            try {
                int color = Color.parseColor(DocumentReader.Instance().customization().getResultStatusTextColor());
                mCurrentStatusTvClock.setTextColor(color);
                mCurrentStatusTvCounter.setTextColor(color);
                mCurrentStatusTvPort.setTextColor(color);
                mFloatingCurrentStatusTv.setTextColor(color);
                mFloatingCurrentLandscapeClockTextView.setTextColor(color);
                mFloatingCurrentLandscapeCounterTextView.setTextColor(color);
            } catch (Exception e) {
                RegulaLog.d(e);
            }

        }
        if (DocumentReader.Instance().customization().getResultStatusTextFont() != null) {
            mCurrentStatusTvClock.setTypeface(DocumentReader.Instance().customization().getResultStatusTextFont());
            mCurrentStatusTvCounter.setTypeface(DocumentReader.Instance().customization().getResultStatusTextFont());
            mCurrentStatusTvPort.setTypeface(DocumentReader.Instance().customization().getResultStatusTextFont());
            mFloatingCurrentStatusTv.setTypeface(DocumentReader.Instance().customization().getResultStatusTextFont());
            mFloatingCurrentLandscapeClockTextView.setTypeface(DocumentReader.Instance().customization().getResultStatusTextFont());
            mFloatingCurrentLandscapeCounterTextView.setTypeface(DocumentReader.Instance().customization().getResultStatusTextFont());
        }
        if (DocumentReader.Instance().customization().getResultStatusTextSize() > 0) {
            mCurrentStatusTvPort.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.Instance().customization().getResultStatusTextSize());
            mCurrentStatusTvCounter.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.Instance().customization().getResultStatusTextSize());
            mCurrentStatusTvClock.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.Instance().customization().getResultStatusTextSize());
            mFloatingCurrentStatusTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.Instance().customization().getResultStatusTextSize());
            mFloatingCurrentLandscapeClockTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.Instance().customization().getResultStatusTextSize());
            mFloatingCurrentLandscapeCounterTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.Instance().customization().getResultStatusTextSize());
        }

        // The whole button bar is removed when close, change-frame, capture and torch buttons are
        // all disabled.
        if (!DocumentReader.Instance().functionality().isShowCloseButton() && !DocumentReader.Instance().functionality().isShowChangeFrameButton() && !DocumentReader.Instance().functionality().isShowCaptureButton() && !DocumentReader.Instance().functionality().isShowTorchButton()) {
            mButtonLayout.setVisibility(View.GONE);
        }

        // The result status background uses its own colour if set, falling back to the general
        // tint colour.
        String colorStr = null;
        if (DocumentReader.Instance().customization().getResultStatusBackgroundColor() != null && !DocumentReader.Instance().customization().getResultStatusBackgroundColor().isEmpty()) {
            colorStr = DocumentReader.Instance().customization().getResultStatusBackgroundColor();
        } else if (DocumentReader.Instance().customization().getTintColor() != null && !DocumentReader.Instance().customization().getTintColor().isEmpty()) {
            colorStr = DocumentReader.Instance().customization().getTintColor();
        }

        if (colorStr != null) {
            try {
                int color = Color.parseColor(colorStr);
                mCurrentStatusTvClock.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
                mCurrentStatusTvCounter.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
                mCurrentStatusTvPort.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
                mFloatingCurrentStatusTv.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
                mFloatingCurrentLandscapeClockTextView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
                mFloatingCurrentLandscapeCounterTextView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
            } catch (Exception e) {
                RegulaLog.d(e);
            }
        }
        colorStr = null;
        if (DocumentReader.Instance().customization().getMultipageButtonBackgroundColor() != null && !DocumentReader.Instance().customization().getMultipageButtonBackgroundColor().isEmpty()) {
            colorStr = DocumentReader.Instance().customization().getMultipageButtonBackgroundColor();
        } else if (DocumentReader.Instance().customization().getTintColor() != null && !DocumentReader.Instance().customization().getTintColor().isEmpty()) {
            colorStr = DocumentReader.Instance().customization().getTintColor();
        }

        if (colorStr != null) {
            try {
                int color = Color.parseColor(colorStr);
                mSkipPageBtn.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
            } catch (Exception e) {
                RegulaLog.d(e);
            }
        }

        // The loading spinner falls back from its own colour to the tint colour, then to the
        // purple resource.
        colorStr = null;
        if (DocumentReader.Instance().customization().getActivityIndicatorColor() != null && !DocumentReader.Instance().customization().getActivityIndicatorColor().isEmpty()) {
            colorStr = DocumentReader.Instance().customization().getActivityIndicatorColor();
        } else if (DocumentReader.Instance().customization().getTintColor() != null && !DocumentReader.Instance().customization().getTintColor().isEmpty()) {
            colorStr = DocumentReader.Instance().customization().getTintColor();
        }

        try {
            int color = getResources().getColor(R.color.reg_purple);
            if (colorStr != null) {
                color = Color.parseColor(colorStr);
            }
            mLoadingBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            RegulaLog.d(e);
        }

        // A MATRIX scale type is applied only together with its matrix; without a matrix the scale
        // type is set as given.
        if (DocumentReader.Instance().customization().getHelpAnimationImageScaleType() != null) {
            if (DocumentReader.Instance().customization().getHelpAnimationImageScaleType() == ImageView.ScaleType.MATRIX && DocumentReader.Instance().customization().getHelpAnimationImageMatrix() != null) {
                mSlideInAnimationIv.setScaleType(ImageView.ScaleType.MATRIX);
                mSlideInAnimationIv.setImageMatrix(DocumentReader.Instance().customization().getHelpAnimationImageMatrix());
            } else {
                mSlideInAnimationIv.setScaleType(DocumentReader.Instance().customization().getHelpAnimationImageScaleType());
            }
        }

        if (DocumentReader.Instance().customization().getMultipageAnimationFrontImageScaleType() != null) {
            if (DocumentReader.Instance().customization().getMultipageAnimationFrontImageScaleType() == ImageView.ScaleType.MATRIX && DocumentReader.Instance().customization().getMultipageAnimationFrontImageMatrix() != null) {
                mFlipOutAnimationIv.setScaleType(ImageView.ScaleType.MATRIX);
                mFlipOutAnimationIv.setImageMatrix(DocumentReader.Instance().customization().getMultipageAnimationFrontImageMatrix());
            } else {
                mFlipOutAnimationIv.setScaleType(DocumentReader.Instance().customization().getMultipageAnimationFrontImageScaleType());
            }
        }
        if (DocumentReader.Instance().customization().getMultipageAnimationBackImageScaleType() != null) {
            if (DocumentReader.Instance().customization().getMultipageAnimationBackImageScaleType() == ImageView.ScaleType.MATRIX && DocumentReader.Instance().customization().getMultipageAnimationBackImageMatrix() != null) {
                mFlipInAnimationIv.setScaleType(ImageView.ScaleType.MATRIX);
                mFlipInAnimationIv.setImageMatrix(DocumentReader.Instance().customization().getMultipageAnimationBackImageMatrix());
            } else {
                mFlipInAnimationIv.setScaleType(DocumentReader.Instance().customization().getMultipageAnimationBackImageScaleType());
            }
            if (DocumentReader.Instance().customization().getHelpAnimationImageID() != -1)
                mSlideInAnimationIv.setImageResource(DocumentReader.Instance().customization().getHelpAnimationImageID());
        }

        // Only the main status view matching the current rotation and position multiplier is made
        // visible.
        if (DocumentReader.Instance().customization().isShowStatusMessages()) {
            switch (mCurrentDegrees) {
                default:
                    if (DocumentReader.Instance().customization().getStatusPositionMultiplier() > 0) {
                        mFloatingInfoTextView.setVisibility(View.VISIBLE);
                    } else {
                        mInfoTextViewPort.setVisibility(View.VISIBLE);
                    }
                    break;
                case -90:
                    if (DocumentReader.Instance().customization().getStatusPositionMultiplier() > 0) {
                        mFloatingInfoLandscapeCounterTextView.setVisibility(View.VISIBLE);
                    } else {
                        mInfoTextViewCounter.setVisibility(View.VISIBLE);
                    }
                    break;
                case 90:
                    if (DocumentReader.Instance().customization().getStatusPositionMultiplier() > 0) {
                        mFloatingInfoLandscapeClockTextView.setVisibility(View.VISIBLE);
                    } else {
                        mInfoTextViewClock.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        } else {
            mInfoTextViewPort.setVisibility(View.INVISIBLE);
            mInfoTextViewClock.setVisibility(View.GONE);
            mInfoTextViewCounter.setVisibility(View.GONE);
            mFloatingInfoTextView.setVisibility(View.GONE);
            mFloatingInfoLandscapeClockTextView.setVisibility(View.GONE);
            mFloatingInfoLandscapeCounterTextView.setVisibility(View.GONE);
        }
        // When result messages are disabled, the pending hide is cancelled.
        if (!DocumentReader.Instance().customization().isShowResultStatusMessages()) {
            HANDLER.removeCallbacks(clearCurrentTextRunnable);
        }

        // The frame is redrawn when a custom colour exists for the state the overlay is currently
        // tagged with, so colour changes show without waiting for a detection.
        if ((DocumentReader.Instance().customization().getCameraFrameActiveColor() != null && !DocumentReader.Instance().customization().getCameraFrameActiveColor().isEmpty())
                && (int) mOverlayFrameView.getTag() == OverlayFrameViewState.ACTIVE
                || (DocumentReader.Instance().customization().getCameraFrameDefaultColor() != null && !DocumentReader.Instance().customization().getCameraFrameDefaultColor().isEmpty())
                && (int) mOverlayFrameView.getTag() == OverlayFrameViewState.DEFAULT) {
            drawFrame(mCurrentDegrees);
        }
    }

    protected void setCameraFragmentParameters() {

        if(cameraFragment == null)
            return;

        // Focusing-frame skipping follows the functionality setting, and the authenticator mode
        // asks the camera for a fixed frame rate.
        cameraFragment.setSkipFocusingFrames(DocumentReader.Instance().functionality().isSkipFocusingFrames());
        cameraFragment.setFixedFps(DocumentReader.Instance().functionality().isUseAuthenticator());
    }

    private boolean isUVTorchReady() {
        // Recognition is told the UV torch is usable only when a BLE manager exists, the device is
        // connected and the scenario needs the torch.
        return bleManager != null && bleManager.isConnected() && uvTorchPresent;
    }

    private void updateBatteryLevel(int level, ImageView v) {
        // Battery percentage maps to six icons: 81 and up, 61, 41, 21, 7, and below 7. A level of
        // 65 shows battery_4 in light green, and 6 shows battery_0 in the failure red.
        if (level >= 81) {
            v.setImageResource(R.drawable.battery_5);
            v.setColorFilter(getResources().getColor(R.color.dark_green));
        } else if (level >= 61) {
            v.setImageResource(R.drawable.battery_4);
            v.setColorFilter(getResources().getColor(R.color.light_green));
        } else if (level >= 41) {
            v.setImageResource(R.drawable.battery_3);
            v.setColorFilter(getResources().getColor(R.color.yellow));
        } else if (level >= 21) {
            v.setImageResource(R.drawable.battery_2);
            v.setColorFilter(getResources().getColor(R.color.orange));
        } else if (level >= 7) {
            v.setImageResource(R.drawable.battery_1);
            v.setColorFilter(getResources().getColor(R.color.red));
        } else {
            v.setImageResource(R.drawable.battery_0);
            v.setColorFilter(getResources().getColor(R.color.reg_red_fail));
        }
        v.setVisibility(View.VISIBLE);
    }

    private void startUVWhiteImageProcess() {
        RegulaLog.d("startUVWhiteImageProcess");
        if (cameraFragment != null) {
            // Camera settings are locked and marked as locked, so a later disconnect knows to
            // unlock them.
            cameraFragment.lockCameraSettings();
            isCameraSettingsLocked = true;
        }

        // Motion validation is turned off and the torch is asked to flash. The flashing callbacks
        // below then raise the readiness flags one by one.
        isFramesValidation = false;
        bleManager.requestFlashing();

    }

    private boolean processFindingCoupleImages(byte[] imageBytes) {

        // During flashing, the first frame after onStartFlashingWithDelay becomes UV page 0 and
        // unlocks the camera settings. The first frame after onStopBeforeFinishFlashing becomes UV
        // page 1 and drops any white frame. After flashing, the first frame after
        // onStopFlashingWithDelay becomes white page 1.
        if (bleManager.isFlashing()) {
            if (isReadyDetectUvL1Image && mUvL1Image == null) {
                RegulaLog.d("processFindingCoupleImages: Stored UV Image with pageIndex: 0");
                mUvL1Image = generateImageData(imageBytes, eRPRM_Lights.RPRM_LIGHT_UV, 0);
                RegulaLog.d("Unlock camera settings");
                cameraFragment.unlockCameraSettings();
                isCameraSettingsLocked = false;
            } else if (isReadyDetectUvL2Image && mUvL2Image == null) {
                RegulaLog.d("processFindingCoupleImages: Stored UV Image with pageIndex: 1");
                mUvL2Image = generateImageData(imageBytes, eRPRM_Lights.RPRM_LIGHT_UV, 1);
                mWhiteL2Image = null;
            }
        } else if (isReadyDetectWhiteL2Image && mWhiteL2Image == null) {
            RegulaLog.d("processFindingCoupleImages: Stored White with pageIndex: 1");
            mWhiteL2Image = generateImageData(imageBytes, eRPRM_Lights.RPRM_LIGHT_WHITE_FULL, 1);
        }

        // True only when all three images are present, for example after the two UV frames and
        // then the white one.
        return !(mUvL1Image == null || mUvL2Image == null || mWhiteL2Image == null);
    }

    private void recognizeSerialImages(ImageData... images) {
        RegulaLog.d("recognizeSerialImages: starting recognizing serial images");

        CoreImageData[] imageArray = new CoreImageData[images.length];

        // Each frame is copied into a core structure carrying its size, page index and light type.
        for (int i = 0; i < images.length; i++) {
            CoreImageData imageData = new CoreImageData();
            imageData.imgBytes = images[i].getFrame();
            imageData.height = images[i].getImageParams().height;
            imageData.width = images[i].getImageParams().width;
            imageData.pageIndex = images[i].getPageIndex();
            imageData.light = images[i].getImageParams().lightType;
            imageArray[i] = imageData;
        }
        // The conversion runs even when a task is in flight, but the submission is abandoned in
        // that case.
        if (!recognitionTaskFinishedWithoutFrame) {
            return;
        }
        recognitionTaskFinishedWithoutFrame = false;
        // The camera unlock and spinner run on HANDLER, while the recognition call below is made
        // directly from this thread.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (cameraFragment != null) {
                    cameraFragment.unlockCameraSettings();
                    isCameraSettingsLocked = false;
                }
                mLoadingBar.setVisibility(View.VISIBLE);
            }
        });
        setMessageText(true, getString(R.string.strProcessingDocument));

        // The first image's parameters describe the whole set; this is the white in-process frame
        // passed by onFrame.
        ImageInputParam imageParams = images[0].getImageParams();
        imageParams.uvTorchEnabled = isUVTorchReady();
        DocumentReader.Instance().recognizeVideoFrame(imageArray, imageParams, CaptureActivity2.this);
    }

    private void recognizeImageProcessing(final ImageData imageData) {
        RegulaLog.d("recognizeImageProcessing");

        // A null frame, for example from a failed decode in generateImageData, just marks the
        // pipeline idle so the next frame can start.
        if (imageData == null || imageData.getFrame() == null) {
            recognitionTaskFinishedWithoutFrame = true;
            return;
        }

        recognitionTaskFinishedWithoutFrame = false;
        mInProcessFrame = imageData;

        ImageInputParam ii = imageData.getImageParams();
        ii.uvTorchEnabled = isUVTorchReady();
        // Resolution type 1 frames are decoded to a bitmap and sent as an image. If the core asks
        // for an update during normal processing, the fragment goes back to the normal frame
        // resolution. Other frames are sent as raw preview bytes.
        if (ii.resolutionType == 1) {
            Bitmap bmp = Common.decodeSampledBitmapFromByteArray(imageData.getFrame(), cameraFragment.getPictureWidth(), cameraFragment.getPictureHeight());
            if (bmp == null) {
                return;
            }
            boolean updateNeeded = DocumentReader.Instance().recognizeImageFrame(bmp, ii, this);
            if (updateNeeded && mCurrentProcessingStatus == DocReaderAction.PROCESS) {
                cameraFragment.updateFrameResolutionSize(false);
            }
        } else {
            DocumentReader.Instance().recognizeVideoFrame(imageData.getFrame(), ii, this);
        }
    }

    private ImageData generateImageData(byte[] imageBytes, int lightType, int pageIndex) {
        ImageInputParam ii;

        // At maximum preview size the frame is decoded only to learn its real dimensions, and a
        // failed decode yields null. Otherwise the fragment's frame size and format describe the
        // raw bytes.
        if (cameraFragment.isMaxPreviewSize()) {

            Bitmap bmp = Common.decodeSampledBitmapFromByteArray(
                    imageBytes,
                    cameraFragment.getPictureWidth(),
                    cameraFragment.getPictureHeight());

            if (bmp == null) {
                return null;
            }
            ii = getParams(cropFrame, bmp.getWidth(), bmp.getHeight(), 254);
        } else {
            ii = getParams(cropFrame,
                    cameraFragment.getFrameWidth(),
                    cameraFragment.getFrameHeight(),
                    cameraFragment.getFrameFormat());
        }

        ii.lightType = lightType;
        // Resolution type 1 tells recognizeImageProcessing to decode and send a bitmap instead of
        // the raw frame.
        ii.resolutionType = cameraFragment.isMaxPreviewSize()
                ? 1
                : 0;
        ii.uvTorchEnabled = isUVTorchReady();

        // The crop is mapped with swapped axes, as in processPictureTaken, but scaled by the
        // fragment's frame size. A frame of 1920×1080 on a 1080×1920 UI gives k1 = 1 and k2 = 1,
        // so UI coordinates pass through unchanged.
        if (!this.cropFrame.equals("none")) {
            Rect clipRect = mOverlayFrameView.getClippingRect();

            if (cameraFragment.getCameraOrientation() == 270) {
                clipRect = Common.convertRect(clipRect, mOverlayFrameView, mCameraUi, true);
            } else {
                clipRect = Common.convertRect(clipRect, mOverlayFrameView, mCameraUi, false);
            }
            float k1 = (float) cameraFragment.getFrameHeight() / mCameraUi.getWidth();
            float k2 = (float) cameraFragment.getFrameWidth() / mCameraUi.getHeight();

            ii.frameLeft = (int) (clipRect.top * k2);
            ii.frameRight = (int) (clipRect.bottom * k2);
            ii.frameTop = (int) (clipRect.left * k1);
            ii.frameBottom = (int) (clipRect.right * k1);
        }

        ImageData im = new ImageData();
        im.setFrame(imageBytes);
        im.setImageParams(ii);
        im.setPageIndex(pageIndex);
        return im;
    }

    private void recognitionTaskFrame(boolean isFinished) {
        synchronized (mutex) {
            // Clears the buffered frame and sets the idle flag; false blocks onFrame from starting
            // recognitions until something sets it back.
            mLastReceivedFrame = null;
            recognitionTaskFinishedWithoutFrame = isFinished;
        }
    }

    /**
     * Values stored in the overlay view's tag and read by drawFrame and performCustomization to
     * know which colour applies.
     */
    private class OverlayFrameViewState {
        final static int DEFAULT = 0;
        final static int ACTIVE = 1;
        final static int NONE = 2;
    }

    @Override
    protected void showBTDeviceHelpDialog() {
        // Recognition is blocked while the help dialog is open; onDismiss or onResume lets it run
        // again.
        synchronized (mutex) {
            mLastReceivedFrame = null;
            recognitionTaskFinishedWithoutFrame = false;
        }
        super.showBTDeviceHelpDialog();
    }

    /**
     * BLE events arrive from the wrapper. Most UI work is posted to HANDLER, while the flashing
     * callbacks only set the flags read by processFindingCoupleImages.
     */
    private BleManagerCallback bleManagerCallbacks = new BleWrapperCallback() {
        @Override
        public void onDeviceSearching() {
            RegulaLog.d("onDeviceSearching");
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    setMessageText(true, "Searching a torch...");
                }
            });
        }

        @Override
        public void onDeviceStopSearching() {
            RegulaLog.d("onDeviceStopSearching");
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // If the search ends without a connection, the looking text is restored and
                    // the help dialog is shown, which also pauses recognition.
                    if (!bleManager.isConnected()) {
                        setMessageText(true, getString(R.string.strLookingDocument));
                        showBTDeviceHelpDialog();
                    }
                }
            });
        }

        @Override
        public void onDeviceConnecting(BluetoothDevice device) {
            RegulaLog.d("onDeviceConnecting");
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    setMessageText(true, "Connecting to torch...");
                }
            });
        }

        @Override
        public void onDeviceConnected(BluetoothDevice device) {
            RegulaLog.d("BLE has connected");
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // On connection the help dialog is closed, both BLE icons turn green and the
                    // cached battery value is shown before a fresh read is requested.
                    if (btDeviceHelpFragment != null && btDeviceHelpFragment.isVisible()) {
                        btDeviceHelpFragment.dismiss();
                    }
                    mBleStateRightIv.setImageResource(R.drawable.ble_connected);
                    mBleStateRightIv.setColorFilter(getResources().getColor(R.color.dark_green));
                    mBleStateLeftIv.setImageResource(R.drawable.ble_connected);
                    mBleStateLeftIv.setColorFilter(getResources().getColor(R.color.dark_green));
                    onBatteryValueReceived(bleManager.getBatteryValue());
                    bleManager.readBatteryLevel();
                    setMessageText(true, getString(R.string.strLookingDocument));
                }
            });
        }

        @Override
        public void onDeviceDisconnected(BluetoothDevice device) {
            RegulaLog.d("BLE has disconnected");
            // A disconnect shows the help dialog, drops all image readiness, and unlocks the
            // camera if a flash had locked it. The icons are then reset to the idle look and the
            // battery views hidden.
            showBTDeviceHelpDialog();
            isReadyDetectUvL1Image = false;
            isReadyDetectUvL2Image = false;
            isReadyDetectWhiteL2Image = false;
            if (isCameraSettingsLocked) {
                cameraFragment.unlockCameraSettings();
            }
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    mBleStateRightIv.setImageResource(R.drawable.ble_normal);
                    mBleStateRightIv.setColorFilter(getResources().getColor(android.R.color.white));
                    mBatteryRightIv.setVisibility(ImageView.INVISIBLE);
                    mBleStateLeftIv.setImageResource(R.drawable.ble_normal);
                    mBleStateLeftIv.setColorFilter(getResources().getColor(android.R.color.white));
                    mBatteryLeftIv.setVisibility(ImageView.INVISIBLE);
                }
            });
        }

        @Override
        public void onLinklossOccur(BluetoothDevice device) {
            RegulaLog.d("Connection loss");
            // A link loss is handled exactly like a disconnect.
            onDeviceDisconnected(device);
        }

        @Override
        public void onError(BluetoothDevice device, String message, int errorCode) {
            // Any BLE error shows the help dialog, which blocks recognition.
            showBTDeviceHelpDialog();
            RegulaLog.d("onError: " + message);
        }

        @Override
        public void onBatteryValueReceived(final int value) {
            RegulaLog.d("onCharacteristicNotified battery level: " + value);
            // A value of -1 means no reading, so the battery views stay unchanged; otherwise both
            // side indicators get the same level.
            if (value == -1)
                return;
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    mBatteryLeftIv.setVisibility(View.VISIBLE);
                    mBatteryRightIv.setVisibility(View.VISIBLE);
                    updateBatteryLevel(value, mBatteryLeftIv);
                    updateBatteryLevel(value, mBatteryRightIv);
                }
            });
        }

        @Override
        public void onStartFlashing() {
            // A new flash clears all readiness, so images from an earlier sequence are never
            // reused.
            isReadyDetectUvL1Image = false;
            isReadyDetectUvL2Image = false;
            isReadyDetectWhiteL2Image = false;
        }

        @Override
        public void onStartFlashingWithDelay() {
            // From here on, frames seen while the torch flashes may become UV page 0.
            isReadyDetectUvL1Image = true;
        }

        @Override
        public void onStopFlashing() {
        }

        @Override
        public void onStopBeforeFinishFlashing() {
            // Camera settings are locked again before the second UV image is accepted.
            cameraFragment.lockCameraSettings();
            isCameraSettingsLocked = true;
            isReadyDetectUvL2Image = true;
        }

        @Override
        public void onStopFlashingWithDelay() {
            // The white page-1 image may now be stored once flashing has stopped.
            isReadyDetectWhiteL2Image = true;
        }
    };
}
