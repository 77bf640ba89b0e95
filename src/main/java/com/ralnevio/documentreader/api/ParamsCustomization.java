package com.ralnevio.documentreader.api;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.widget.ImageView;

/**
 * Singleton class contains parameters to identify the visual representation of the DocumentReader module
 */
public class ParamsCustomization
{
    /**
     *  You can use this variable to display button until you receive the Doctype
     */
    @Deprecated
    public String status;
    /**
     * These deprecated public fields are never read or written by this class. Assigning one
     * changes nothing and sends no broadcast, so the setters below are the only way to change a
     * setting.
     */
    @Deprecated
    public boolean showStatusMessages;
    @Deprecated
    public boolean showResultStatusMessages;
    @Deprecated
    public boolean showHelpAnimation;
    @Deprecated
    public int cameraFrameBorderWidth;
    @Deprecated
    public String cameraFrameDefaultColor;
    @Deprecated
    public String cameraFrameActiveColor;
    @Deprecated
    public Typeface statusTextFont;
    @Deprecated
    public int statusTextSize;
    @Deprecated
    public String statusTextColor;
    @Deprecated
    public int cameraFrameShapeType;
    @Deprecated
    public int cameraFrameLineLength;
    @Deprecated
    public Typeface resultStatusTextFont;
    @Deprecated
    public int resultStatusTextSize;
    @Deprecated
    public String resultStatusTextColor;
    @Deprecated
    public String resultStatusBackgroundColor;
    @Deprecated
    public String multipageButtonBackgroundColor;
    @Deprecated
    public String tintColor;
    @Deprecated
    public String activityIndicatorColor;
    @Deprecated
    public boolean showNextPageAnimation;
    @Deprecated
    public boolean showBackgroundMask;
    @Deprecated
    public int helpAnimationImageID;
    @Deprecated
    public int multipageAnimationFrontImage;
    @Deprecated
    public int multipageAnimationBackImage;
    @Deprecated
    public double statusPositionMultiplier;
    @Deprecated
    public double resultStatusPositionMultiplier;
    @Deprecated
    public int borderBackgroundImage;


    /**
     * Created on the first call to Instance(). Every setter writes into this one shared object, so
     * a change made anywhere is seen everywhere.
     */
    private static ParamsCustomization instance;

    public static ParamsCustomization Instance() {
        if (instance == null) {
            instance = new ParamsCustomization();
        }
        return instance;
    }

    /**
     * Defaults are applied through the setters rather than direct field writes. Each one sends its
     * own broadcast whenever DocumentReader already has a context, which means 15 broadcasts on
     * construction.
     */
    private ParamsCustomization() {
        setShowStatusMessages(true);
        setShowResultStatusMessages(true);
        setShowHelpAnimation(false);
        setCameraFrameBorderWidth(0);
        setCameraFrameShapeType(0);
        setShowNextPageAnimation(true);
        setShowBackgroundMask(true);

        // The four drawable resource IDs start at -1. The scale types and matrices start as null,
        // so "not set" is written differently for each kind.
        setHelpAnimationImageID(-1);
        setMultipageAnimationFrontImage(-1);
        setMultipageAnimationBackImage(-1);
        setBorderBackgroundImage(-1);

        // Per the setter docs, 0 places both status labels at the top of the screen.
        setStatusPositionMultiplier(0);
        setResultStatusPositionMultiplier(0);

        // Matches the default of 25 stated on setCameraFrameLineLength. 0 would hide the lines.
        setCameraFrameLineLength(25);

        // 0.3 lies inside the 0.0 to 1 range stated on setBackgroundMaskAlpha. That setter does
        // not clamp, so the constructor must pass a value that is already in range.
        setBackgroundMaskAlpha(0.3f);
    }

    private String mStatus;
    /**
     * Has no deprecated public counterpart. It stays null until set, and null means the library's
     * own message is shown.
     */
    private String mResultStatus;
    private boolean mShowStatusMessages;
    private boolean mShowResultStatusMessages;
    private boolean mShowHelpAnimation;
    private int mCameraFrameBorderWidth;
    private String mCameraFrameDefaultColor;
    private String mCameraFrameActiveColor;
    private Typeface mStatusTextFont;
    private int mStatusTextSize;
    private String mStatusTextColor;
    private int mCameraFrameShapeType;
    private int mCameraFrameLineLength;
    private Typeface mResultStatusTextFont;
    private int mResultStatusTextSize;
    private String mResultStatusTextColor;
    private String mResultStatusBackgroundColor;
    private String mMultipageButtonBackgroundColor;
    private String mTintColor;
    private String mActivityIndicatorColor;
    private boolean mShowNextPageAnimation;
    private boolean mShowBackgroundMask;
    private int mHelpAnimationImageID;

    /**
     * None of these six fields is set in the constructor, so each stays null until its setter is
     * called.
     */
    private ImageView.ScaleType mHelpAnimationImageScaleType = null;
    private Matrix mHelpAnimationImageMatrix = null;

    private int mMultipageAnimationFrontImage;

    private ImageView.ScaleType mMultipageAnimationFrontImageScaleType = null;
    private Matrix mMultipageAnimationFrontImageMatrix = null;

    private int mMultipageAnimationBackImage;

    private ImageView.ScaleType mMultipageAnimationBackImageScaleType = null;
    private Matrix mMultipageAnimationBackImageMatrix = null;

    private double mStatusPositionMultiplier;
    private double mResultStatusPositionMultiplier;
    private int mBorderBackgroundImage;
    private float mBackgroundMaskAlpha;

    public String getStatus() {
        return mStatus;
    }

    /**
     * Like every setter here, this stores the value and then broadcasts "customizeActivity".
     * Setting several values in a row sends one broadcast per call.
     */
    public void setStatus(String status) {
        mStatus = status;
        sendCustomizationBroadcast();
    }

    /**
     * Top label result status message.
     * By default this message is displayed after all data is successfully
     * recognized and it is not intended to be modified by the developer, but you can
     * override it so the user is not confused by non-user-friendly messages
     * returned by the library.
     * Result status is null by default and the library's message is displayed.
     * @return Top label result status message.
     */
    public String getResultStatus() {
        return mResultStatus;
    }

    public void setResultStatus(String resultStatus) {
        mResultStatus = resultStatus;
        sendCustomizationBroadcast();
    }

    public boolean isShowStatusMessages() {
        return mShowStatusMessages;
    }

    public void setShowStatusMessages(boolean showStatusMessages) {
        mShowStatusMessages = showStatusMessages;
        sendCustomizationBroadcast();
    }


    public boolean isShowResultStatusMessages() {
        return mShowResultStatusMessages;
    }

    public void setShowResultStatusMessages(boolean showResultStatusMessages) {
        mShowResultStatusMessages = showResultStatusMessages;
        sendCustomizationBroadcast();
    }

    public boolean isShowHelpAnimation() {
        return mShowHelpAnimation;
    }

    public void setShowHelpAnimation(boolean showHelpAnimation) {
        mShowHelpAnimation = showHelpAnimation;
        sendCustomizationBroadcast();
    }

    public int getCameraFrameBorderWidth() {
        return mCameraFrameBorderWidth;
    }

    public void setCameraFrameBorderWidth(int cameraFrameBorderWidth) {
        mCameraFrameBorderWidth = cameraFrameBorderWidth;
        sendCustomizationBroadcast();
    }

    public String getCameraFrameDefaultColor() {
        return mCameraFrameDefaultColor;
    }

    /**
     * @param cameraFrameDefaultColor hex color
     */
    public void setCameraFrameDefaultColor(String cameraFrameDefaultColor) {
        mCameraFrameDefaultColor = cameraFrameDefaultColor;
        sendCustomizationBroadcast();
    }

    public String getCameraFrameActiveColor() {
        return mCameraFrameActiveColor;
    }

    /**
     * @param cameraFrameActiveColor hex color
     */
    public void setCameraFrameActiveColor(String cameraFrameActiveColor) {
        mCameraFrameActiveColor = cameraFrameActiveColor;
        sendCustomizationBroadcast();
    }

    public Typeface getStatusTextFont() {
        return mStatusTextFont;
    }

    public void setStatusTextFont(Typeface statusTextFont) {
        mStatusTextFont = statusTextFont;
        sendCustomizationBroadcast();
    }

    public int getStatusTextSize() {
        return mStatusTextSize;
    }

    /**
     * Stored as given, with no check on sign or range.
     */
    public void setStatusTextSize(int statusTextSize) {
        mStatusTextSize = statusTextSize;
        sendCustomizationBroadcast();
    }

    public String getStatusTextColor() {
        return mStatusTextColor;
    }

    /**
     * @param statusTextColor hex color
     */
    public void setStatusTextColor(String statusTextColor) {
        mStatusTextColor = statusTextColor;
        sendCustomizationBroadcast();
    }

    public int getCameraFrameShapeType() {
        return mCameraFrameShapeType;
    }

    public void setCameraFrameShapeType(int cameraFrameShapeType) {
        mCameraFrameShapeType = cameraFrameShapeType;
        sendCustomizationBroadcast();
    }

    public int getCameraFrameLineLength() {
        return mCameraFrameLineLength;
    }

    /**
     * Changes the length of the passepartout lines which show
     * the position of the document on the picture.
     * By default it equals 25.
     * @param cameraFrameLineLength length of the ruler. Set 0 to hide it.
     */
    public void setCameraFrameLineLength(int cameraFrameLineLength) {
        mCameraFrameLineLength = cameraFrameLineLength;
        sendCustomizationBroadcast();
    }

    public Typeface getResultStatusTextFont() {
        return mResultStatusTextFont;
    }

    /**
     * Changes the font on the label above the result screen
     * @param resultStatusTextFont the font which will be used for the result text
     */
    public void setResultStatusTextFont(Typeface resultStatusTextFont) {
        mResultStatusTextFont = resultStatusTextFont;
        sendCustomizationBroadcast();
    }

    public int getResultStatusTextSize() {
        return mResultStatusTextSize;
    }

    /**
     * Changes the font size on the label above the result screen
     * @param resultStatusTextSize the size of the text
     */
    public void setResultStatusTextSize(int resultStatusTextSize) {
        mResultStatusTextSize = resultStatusTextSize;
        sendCustomizationBroadcast();
    }

    public String getResultStatusTextColor() {
        return mResultStatusTextColor;
    }

    /**
     * Changes the color of the text over the result screen
     * @param resultStatusTextColor hex color
     */
    public void setResultStatusTextColor(String resultStatusTextColor) {
        mResultStatusTextColor = resultStatusTextColor;
        sendCustomizationBroadcast();
    }

    public String getResultStatusBackgroundColor() {
        return mResultStatusBackgroundColor;
    }

    /**
     * Changes the background color of the text over the result screen
     * @param resultStatusBackgroundColor hex color
     */
    public void setResultStatusBackgroundColor(String resultStatusBackgroundColor) {
        mResultStatusBackgroundColor = resultStatusBackgroundColor;
        sendCustomizationBroadcast();
    }

    public String getMultipageButtonBackgroundColor() {
        return mMultipageButtonBackgroundColor;
    }

    /**
     * Changes the background color of the multi-page mode button
     * @param multipageButtonBackgroundColor hex color
     */
    public void setMultipageButtonBackgroundColor(String multipageButtonBackgroundColor) {
        mMultipageButtonBackgroundColor = multipageButtonBackgroundColor;
        sendCustomizationBroadcast();
    }

    public String getTintColor() {
        return mTintColor;
    }

    /**
     * Changes the tint color of the buttons, shutter background and the bottom
     * rectangle where the result will be shown
     * @param tintColor hex color
     */
    public void setTintColor(String tintColor) {
        mTintColor = tintColor;
        sendCustomizationBroadcast();
    }

    public String getActivityIndicatorColor() {
        return mActivityIndicatorColor;
    }

    /**
     * Changes the color of the activity indicator
     * @param activityIndicatorColor hex color
     */
    public void setActivityIndicatorColor(String activityIndicatorColor) {
        mActivityIndicatorColor = activityIndicatorColor;
        sendCustomizationBroadcast();
    }

    public boolean isShowNextPageAnimation() {
        return mShowNextPageAnimation;
    }

    /**
     * Changes whether the next page animation is shown
     * @param showNextPageAnimation flag to show next page animation while
     *                              multipage mode is on
     */
    public void setShowNextPageAnimation(boolean showNextPageAnimation) {
        mShowNextPageAnimation = showNextPageAnimation;
        sendCustomizationBroadcast();
    }

    public boolean isShowBackgroundMask() {
        return mShowBackgroundMask;
    }

    public void setShowBackgroundMask(boolean showBackgroundMask) {
        mShowBackgroundMask = showBackgroundMask;
        sendCustomizationBroadcast();
    }

    public int getHelpAnimationImageID() {
        return mHelpAnimationImageID;
    }

    /**
     * Changes the background image of the camera helping animation
     * @param helpAnimationImageID resource ID of drawable
     */
    public void setHelpAnimationImageID(int helpAnimationImageID) {
        mHelpAnimationImageID = helpAnimationImageID;
        sendCustomizationBroadcast();
    }

    public ImageView.ScaleType getHelpAnimationImageScaleType() {
        return mHelpAnimationImageScaleType;
    }

    /**
     * Changes the background image scale type of the camera helping animation
     * @param helpAnimationImageScaleType scale type of ImageView
     */
    public void setHelpAnimationImageScaleType(ImageView.ScaleType helpAnimationImageScaleType) {
        mHelpAnimationImageScaleType = helpAnimationImageScaleType;
        sendCustomizationBroadcast();
    }

    public Matrix getHelpAnimationImageMatrix() {
        return mHelpAnimationImageMatrix;
    }

    /**
     * Changes the background image matrix of the camera helping animation
     * @param helpAnimationImageMatrix matrix of ImageView
     */
    public void setHelpAnimationImageMatrix(Matrix helpAnimationImageMatrix) {
        // Keeps the caller's Matrix object itself. Changing that object later alters the stored
        // value without sending a broadcast.
        mHelpAnimationImageMatrix = helpAnimationImageMatrix;
        sendCustomizationBroadcast();
    }

    public int getMultipageAnimationFrontImage() {
        return mMultipageAnimationFrontImage;
    }

    /**
     * Changes the background image of the multi-page mode flip animation
     * @param multipageAnimationFrontImage the resource ID of drawable
     */
    public void setMultipageAnimationFrontImage(int multipageAnimationFrontImage) {
        mMultipageAnimationFrontImage = multipageAnimationFrontImage;
        sendCustomizationBroadcast();
    }

    public ImageView.ScaleType getMultipageAnimationFrontImageScaleType() {
        return mMultipageAnimationFrontImageScaleType;
    }

    /**
     * Changes the background image scale type of the multi-page mode flip animation
     * @param multipageAnimationFrontImageScaleType scale type of ImageView
     */
    public void setMultipageAnimationFrontImageScaleType(ImageView.ScaleType multipageAnimationFrontImageScaleType) {
        mMultipageAnimationFrontImageScaleType = multipageAnimationFrontImageScaleType;
        sendCustomizationBroadcast();
    }

    public Matrix getMultipageAnimationFrontImageMatrix() {
        return mMultipageAnimationFrontImageMatrix;
    }

    /**
     * Changes the background image matrix of the multi-page mode flip animation
     * @param multipageAnimationFrontImageMatrix matrix of ImageView
     */
    public void setMultipageAnimationFrontImageMatrix(Matrix multipageAnimationFrontImageMatrix) {
        mMultipageAnimationFrontImageMatrix = multipageAnimationFrontImageMatrix;
        sendCustomizationBroadcast();
    }

    public int getMultipageAnimationBackImage() {
        return mMultipageAnimationBackImage;
    }

    /**
     * Changes the background image of the multi-page mode flip animation
     * after the document was flipped back
     * @param multipageAnimationBackImage the resource ID of drawable
     */
    public void setMultipageAnimationBackImage(int multipageAnimationBackImage) {
        mMultipageAnimationBackImage = multipageAnimationBackImage;
        sendCustomizationBroadcast();
    }

    public ImageView.ScaleType getMultipageAnimationBackImageScaleType() {
        return mMultipageAnimationBackImageScaleType;
    }

    /**
     * Changes the background image scale type of the multi-page mode flip animation
     * @param multipageAnimationBackImageScaleType scale type of ImageView
     */
    public void setMultipageAnimationBackImageScaleType(ImageView.ScaleType multipageAnimationBackImageScaleType) {
        mMultipageAnimationBackImageScaleType = multipageAnimationBackImageScaleType;
        sendCustomizationBroadcast();
    }

    public Matrix getMultipageAnimationBackImageMatrix() {
        return mMultipageAnimationBackImageMatrix;
    }
    /**
     * Changes the background image matrix of the multi-page mode flip animation
     * @param multipageAnimationBackImageMatrix matrix of ImageView
     */
    public void setMultipageAnimationBackImageMatrix(Matrix multipageAnimationBackImageMatrix) {
        mMultipageAnimationBackImageMatrix = multipageAnimationBackImageMatrix;
        sendCustomizationBroadcast();
    }

    public double getStatusPositionMultiplier() {
        return mStatusPositionMultiplier;
    }

    /**
     * Changes the position of the button from the top of the screen until
     * the doctype is received
     * @param statusPositionMultiplier 0 means the top of the screen
     *                                 1 means the bottom of the screen
     */
    public void setStatusPositionMultiplier(double statusPositionMultiplier) {
        // Not clamped. The documented range is 0 (top) to 1 (bottom), and values outside it are
        // stored unchanged.
        mStatusPositionMultiplier = statusPositionMultiplier;
        sendCustomizationBroadcast();
    }

    public double getResultStatusPositionMultiplier() {
        return mResultStatusPositionMultiplier;
    }

    /**
     * Changes the position of the result indicator button
     * @param resultStatusPositionMultiplier 0 means the top of the screen
     *                                       1 means the bottom of the screen
     */
    public void setResultStatusPositionMultiplier(double resultStatusPositionMultiplier) {
        mResultStatusPositionMultiplier = resultStatusPositionMultiplier;
        sendCustomizationBroadcast();
    }

    public int getBorderBackgroundImage() {
        return mBorderBackgroundImage;
    }

    /**
     * Changes the background image of the MRZ area helping borders
     * @param borderBackgroundImage resource ID of the image
     */
    public void setBorderBackgroundImage(int borderBackgroundImage) {
        mBorderBackgroundImage = borderBackgroundImage;
        sendCustomizationBroadcast();
    }

    public float getBackgroundMaskAlpha() {
        return mBackgroundMaskAlpha;
    }

    /**
     * If <b>ParamsCustomization.ShowBackgroundMask</b> is set to <b>true</b> this param
     * regulates the alpha value of the background mask which is displayed
     * around the document
     * @param backgroundMaskAlpha a number from 0.0 to 1 is allowed
     */
    public void setBackgroundMaskAlpha(float backgroundMaskAlpha) {
        // Not clamped to the documented 0.0 to 1 range.
        mBackgroundMaskAlpha = backgroundMaskAlpha;
        sendCustomizationBroadcast();
    }

    /**
     * The intent carries only the action and no extras, so a receiver has to read the current
     * values back from Instance(). When DocumentReader has no context yet, nothing is sent and the
     * change is not announced.
     */
    private void sendCustomizationBroadcast() {
        final Intent intent = new Intent("customizeActivity");
        if(DocumentReader.Instance().getContext() != null) {
            DocumentReader.Instance().getContext().sendBroadcast(intent);
        }
    }
}
