/*
 * Keeps one shared set of capture and reader options, such as on-screen buttons, camera frame and
 * orientation, online service, database and Bluetooth device settings. The set is created on the
 * first call to Instance and reused afterwards. The private constructor fills in defaults, and the
 * private options change only through their setters, so all callers read and write the same
 * object. Enabling the authenticator option is guarded by a runtime check that a Bluetooth manager
 * class can be loaded; isBTDeviceApiPresent exposes the same check as a boolean.
 */
package com.ralnevio.documentreader.api.params;

public class Functionality {

    /**
     * Shared instance, null until Instance is first called.
     */
    private static Functionality instance;

    /**
     * Default Bluetooth device name, the only option initialised at its declaration; it stays in
     * effect until setBtDeviceName replaces it.
     */
    private String mBtDeviceName = "Regula BLE1";
    /**
     * These remain null until their setters are called, because the constructor does not touch
     * them.
     */
    private String mServiceURL;
    private String mDatabaseIdentifier;
    private String mCameraFrame;

    private boolean mDatabaseAutoupdate;
    private boolean mShowSkipNextPageButton;
    private boolean mSkipFocusingFrames;
    private boolean mIsOnlineMode;
    private boolean mPictureOnBoundsReady;
    private boolean mShowCameraSwitchBtn;

    /**
     * Starts at 0 because the constructor does not set it; the booleans in this group that the
     * constructor skips start false.
     */
    private int mOrientation;
    private boolean mVideoCaptureMotionControl;
    private boolean mShowCaptureButtonAfterDelay;
    private boolean mShowChangeFrameButton;
    private boolean mShowCaptureButton;
    private boolean mShowCloseButton;
    private boolean mShowTorchButton;

    /**
     * The constructor sets these to 5 and 10; the setters accept any long, including zero or
     * negative values, without checks.
     */
    private long mShowCaptureButtonDelayFromDetect;
    private long mShowCaptureButtonDelayFromStart;
    private boolean mUseAuthenticator;

    @Deprecated
    public String cameraFrame;
    @Deprecated
    public int orientation;
    @Deprecated
    public boolean pictureOnBoundsReady;
    @Deprecated
    public boolean videoCaptureMotionControl;
    @Deprecated
    public boolean showCaptureButton;
    @Deprecated
    public boolean showChangeFrameButton;
    @Deprecated
    public boolean showSkipNextPageButton;
    @Deprecated
    public boolean skipFocusingFrames;
    @Deprecated
    public boolean isOnlineMode;
    @Deprecated
    public String serviceURL;
    @Deprecated
    public String databaseIdentifier;
    @Deprecated
    public boolean databaseAutoupdate;
    @Deprecated
    public boolean showCloseButton;
    @Deprecated
    public boolean showTorchButton;
    @Deprecated
    public String btDeviceName;
    @Deprecated
    public boolean showCameraSwitchBtn;

    /**
     * Returns the one shared instance, creating it with the constructor's defaults on the first
     * call.
     */
    public static Functionality Instance() {
        if(instance == null) {
            instance = new Functionality();
        }
        return instance;
    }


    private Functionality() {
        setShowTorchButton(true); //show torch button by default
        setShowCloseButton(true); //show close button by default
        setShowSkipNextPageButton(true); //show skip next page button by default
        // Assigned directly instead of through setUseAuthenticator, because that setter throws
        // when the Bluetooth class is not on the classpath, which would make the singleton
        // impossible to create.
        mUseAuthenticator = false; //don't use authenticator by default
        setSkipFocusingFrames(true); //skip video frames before focusing by default
        setPictureOnBoundsReady(false); //do not take supporting image when boundaries are shown by default
        setShowCaptureButtonDelayFromDetect(5L); //delay before showing capture button since frame detected
        setShowCaptureButtonDelayFromStart(10L); //delay before showing capture button since camera's start
        setShowCameraSwitchBtn(false); //do not show camera switch button by default
    }

    /**
     * Stores the new value only if the Bluetooth manager class loads; otherwise it throws
     * NullPointerException with an explanatory message and keeps the previous value. Passing false
     * goes through the same check, so even disabling fails when the class is absent.
     */
    public void setUseAuthenticator(boolean useAuthenticator) {
        try {
            // Check RegulaBleManager class
            Class.forName("com.ralnevio.btdevice.RegulaBleManager");

            this.mUseAuthenticator = useAuthenticator;
        } catch (ClassNotFoundException exception) {
            throw new NullPointerException("BTDevice API is absent. You should include BTDevice API to your project" +
                    " for working with Mobile Authenticator functionality in your project.");
        }

    }

    /**
     * Returns the stored flag as is; it is false unless setUseAuthenticator succeeded with true.
     */
    public boolean isUseAuthenticator() {
        return mUseAuthenticator;
    }

    public boolean isPictureOnBoundsReady() {
        return mPictureOnBoundsReady;
    }

    public void setPictureOnBoundsReady(boolean pictureOnBoundsReady) {
        this.mPictureOnBoundsReady = pictureOnBoundsReady;
    }

    public String getCameraFrame() {
        return mCameraFrame;
    }

    public void setCameraFrame(String cameraFrame) {
        this.mCameraFrame = cameraFrame;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    public boolean isShowTorchButton() {
        return mShowTorchButton;
    }

    public void setShowTorchButton(boolean showTorchButton) {
        this.mShowTorchButton = showTorchButton;
    }

    public boolean isShowCloseButton() {
        return mShowCloseButton;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.mShowCloseButton = showCloseButton;
    }

    public boolean isVideoCaptureMotionControl() {
        return mVideoCaptureMotionControl;
    }

    public void setVideoCaptureMotionControl(boolean videoCaptureMotionControl) {
        this.mVideoCaptureMotionControl = videoCaptureMotionControl;
    }

    public boolean isShowCaptureButton() {
        return mShowCaptureButton;
    }

    public void setShowCaptureButton(boolean showCaptureButton) {
        this.mShowCaptureButton = showCaptureButton;
    }

    public boolean isShowChangeFrameButton() {
        return mShowChangeFrameButton;
    }

    public void setShowChangeFrameButton(boolean showChangeFrameButton) {
        this.mShowChangeFrameButton = showChangeFrameButton;
    }

    public long getShowCaptureButtonDelayFromDetect() {
        return mShowCaptureButtonDelayFromDetect;
    }

    public void setShowCaptureButtonDelayFromDetect(long showCaptureButtonDelayFromDetect) {
        this.mShowCaptureButtonDelayFromDetect = showCaptureButtonDelayFromDetect;
    }

    public long getShowCaptureButtonDelayFromStart() {
        return mShowCaptureButtonDelayFromStart;
    }

    public void setShowCaptureButtonDelayFromStart(long showCaptureButtonDelayFromStart) {
        this.mShowCaptureButtonDelayFromStart = showCaptureButtonDelayFromStart;
    }

    public boolean isOnlineMode() {
        return mIsOnlineMode;
    }

    public void setOnlineMode(boolean onlineMode) {
        this.mIsOnlineMode = onlineMode;
    }

    public String getServiceURL() {
        return mServiceURL;
    }

    public void setServiceURL(String serviceURL) {
        this.mServiceURL = serviceURL;
    }

    public String getDatabaseIdentifier() {
        return mDatabaseIdentifier;
    }

    public void setDatabaseIdentifier(String databaseIdentifier) {
        this.mDatabaseIdentifier = databaseIdentifier;
    }

    public boolean isDatabaseAutoupdate() {
        return mDatabaseAutoupdate;
    }

    public void setDatabaseAutoupdate(boolean databaseAutoupdate) {
        this.mDatabaseAutoupdate = databaseAutoupdate;
    }

    public boolean isShowSkipNextPageButton() {
        return mShowSkipNextPageButton;
    }

    public void setShowSkipNextPageButton(boolean showSkipNextPageButton) {
        this.mShowSkipNextPageButton = showSkipNextPageButton;
    }

    public boolean isSkipFocusingFrames() {
        return mSkipFocusingFrames;
    }

    public void setSkipFocusingFrames(boolean skipFocusingFrames) {
        this.mSkipFocusingFrames = skipFocusingFrames;
    }

    /**
     * Performs the same class lookup as setUseAuthenticator but reports the outcome instead of
     * throwing, so callers can test it before enabling the authenticator.
     */
    public boolean isBTDeviceApiPresent(){
        try {
            // Check RegulaBleManager class
            Class.forName("com.ralnevio.btdevice.RegulaBleManager");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    public String getBtDeviceName() {
        return mBtDeviceName;
    }

    public void setBtDeviceName(String btDeviceName) {
        this.mBtDeviceName = btDeviceName;
    }

    public boolean isShowCameraSwitchBtn() {
        return mShowCameraSwitchBtn;
    }

    public void setShowCameraSwitchBtn(boolean showCameraSwitchBtn) {
        this.mShowCameraSwitchBtn = showCameraSwitchBtn;
    }
}
