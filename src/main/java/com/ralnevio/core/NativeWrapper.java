package com.ralnevio.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.ralnevio.core.utils.RegulaLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide wrapper around the native library. Its public wrappers turn failures into null
 * results.
 */
public class NativeWrapper {

    private static NativeWrapper instance = null;

    private static final String DEBUG = "NativeWrapper";
    public static final String RESOURCES_FOLDER_NAME = "Regula";

    public String rootFilePath;

    public static NativeWrapper getNativeWrapper() {
        return instance;
    }

    /**
     * Creates the instance only once. If init fails the field stays null, so a later call retries.
     * A null context just returns the current value.
     */
    public static NativeWrapper initNativeWrapper(Context context) {
        if (instance == null && context != null) {
            instance = new NativeWrapper();
            if (!instance.init(context)) {
                instance = null;
            }
        }
        return instance;
    }

    /**
     * The library loads first. Asset copying follows and needs the resolved root path. Catching
     * Throwable also covers UnsatisfiedLinkError from loadLibrary.
     */
    private boolean init(Context context) {
        try {
            System.loadLibrary("AndroidSdk");
            RegulaLog.d(DEBUG, "AndroidSdk loaded");
            File resourceRootDir = new File(context.getExternalFilesDir(null), RESOURCES_FOLDER_NAME);
            rootFilePath = resourceRootDir.getPath();
            loadExternalResources(context, resourceRootDir, rootFilePath);
            RegulaLog.d(DEBUG, "Native wrapper created v.5.0.1336");
            return true;
        } catch (Throwable e) {
            RegulaLog.d(DEBUG, "NativeWrapper creating failed!");
            e.printStackTrace();
        }

        return false;
    }

    //<editor-fold desc="Methods">
    public String Process(Context context, int eLinkCmd, byte[] data, String inputParams) {
        try {
            return process(context, eLinkCmd, data, inputParams);
        } catch (Throwable e) {
            RegulaLog.d(DEBUG, "Failed on command:" + eLinkCmd);
            e.printStackTrace();
            return null;
        }
    }

    public String Process(Context context, int eLinkCmd, ImageResult[] imgContainerIn, String inputParams, byte[] erpEvent) {
        try {
            return processImgContainer(context, eLinkCmd, imgContainerIn, inputParams, erpEvent);
        } catch (Throwable e) {
            RegulaLog.d(DEBUG, "Failed on command:" + eLinkCmd);
            e.printStackTrace();
            return null;
        }
    }

    public Bitmap GetImageResults(Context context) {
        try {
            return getImageResults(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Bitmap[] GetDocumentImages(Context context) {
        try {
            return getDocumentImages(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public ImageResult[] GetRichDocumentImages(Context context) {
        try {
            return getRichDocumentImages(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the other wrappers, exceptions from this overload reach the caller.
     */
    public String ReadRFID(Object connectedTag, Object rfidNotification, String maskString) {
        return readRfidWithParams(new RfidTransciever(connectedTag, rfidNotification), maskString);
    }

    public String ReadRFID(Object connectedTag, String maskString, Object rfidNotification, Object rfidRequest) {
        try {
            // A null tag passes a null transceiver to native code.
            return readRfid(connectedTag != null ? new RfidTransciever(connectedTag, rfidNotification, rfidRequest) : null, maskString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void SetSender(Object sender) {
        setSender(new RequestResponseTransceiver(sender));
    }
    //</editor-fold>

    //<editor-fold desc="Native methods">
    private static native Bitmap getImageResults(Context context);

    private static native Bitmap[] getDocumentImages(Context context);

    private static native ImageResult[] getRichDocumentImages(Context context);

    private static native String process(Context context, int eLinkCmd, byte[] data, String inputParams);

    private static native String processImgContainer(Context context, int eLinkCmd, ImageResult[] imgContainerIn, String inputParams, byte[] erpEvent);

    private native String readRfidWithParams(RfidTransciever transceiver, String maskString);

    private native String readRfid(RfidTransciever transceiver, String maskString);

    private native void setSender(RequestResponseTransceiver sender);
    //</editor-fold>

    //<editor-fold desc="Assets">
    private void loadExternalResources(Context context, File resourceRootDir, String rootFilePath) {
        if (rootFilePath != null) {
            // Stays 0 if the package info is unavailable. An existing non-empty folder then never
            // looks older, so nothing is recopied.
            long assetsLastModified = 0;
            boolean isAssetUploadNeeded = true;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                assetsLastModified = packageInfo.lastUpdateTime;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (resourceRootDir.exists()) {
                RegulaLog.d(DEBUG, "Folder already exists");
                File[] files = resourceRootDir.listFiles();
                if (files != null && files.length > 0) {
                    // Only the first listed entry is checked, and listFiles gives no order
                    // guarantee.
                    File file = files[0];
                    DateFormat dateFormat = new SimpleDateFormat("MMM dd,yyyy HH:mm", Locale.getDefault());
                    Date appInstallDate = new Date(assetsLastModified);
                    Date assetModifiedDate = new Date(file.lastModified());
                    RegulaLog.d(DEBUG, "App installed:" + dateFormat.format(appInstallDate));
                    RegulaLog.d(DEBUG, "Assets last modified:" + dateFormat.format(assetModifiedDate));
                    // Recopies when that file predates the app's last update. For example, mtime
                    // 1000 against lastUpdateTime 2000 means a recopy.
                    isAssetUploadNeeded = file.lastModified() < assetsLastModified;
                }
            } else {
                RegulaLog.d(DEBUG, "Creating resources folder");
                resourceRootDir.mkdirs();
            }
            if (isAssetUploadNeeded) {
                RegulaLog.d(DEBUG, "Deleting old support files");
                // Deletes top-level entries only. File.delete fails on directories that still
                // contain files. Without a readable folder the listing is null and nothing is
                // deleted.
                File[] files = resourceRootDir.listFiles();
                if (files != null) for (File file : files) {
                    file.delete();
                }
                RegulaLog.d(DEBUG, "Copying support files");
                // Copies the asset tree to the same relative path under external files, which is
                // resourceRootDir.
                copyAsset(context, RESOURCES_FOLDER_NAME);
                RegulaLog.d(DEBUG, "Support files copied to: " + rootFilePath);
            }
        }
    }

    /**
     * AssetManager.list returns an empty array for a plain file, so an empty listing falls through
     * to a single-file copy. An empty asset directory makes open fail, and that failure is only
     * printed.
     */
    private void copyAsset(Context context, String srcRootDir) {
        AssetManager assetManager = context.getAssets();
        try {
            String[] innerResources = assetManager.list(srcRootDir);
            if (innerResources != null && innerResources.length != 0) {
                // The directory is created before its children so that FileOutputStream has a
                // parent to write into.
                new File(context.getExternalFilesDir(null), srcRootDir).mkdirs();
                for (String entry : innerResources) {
                    copyAsset(context, srcRootDir + "/" + entry);
                }
            } else {
                // Not a directory: copy it as a single file
                throw new IOException();
            }
        } catch (IOException e) {
            copyFileAsset(context, srcRootDir);
        }
    }

    private void copyFileAsset(Context context, String src) {
        File externalFilesDir = new File(context.getExternalFilesDir(null), src);

        AssetManager assetManager = context.getAssets();
        try (InputStream in = assetManager.open(src);
             OutputStream out = new FileOutputStream(externalFilesDir)) {

            // Copies in 1 KB chunks until read returns -1.
            byte[] buffer = new byte[1024];
            int read = in.read(buffer);
            while (read != -1) {
                out.write(buffer, 0, read);
                read = in.read(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //</editor-fold>

    //<editor-fold desc="Callers">
    private Method getExecutionCallbackMethod(Object object, String methodName, Class<?>... parameterTypes) {
        try {
            return Class.forName(object.getClass().getName()).getDeclaredMethod(methodName, parameterTypes);
        } catch (ClassNotFoundException e) {
            throw new NullPointerException("Make sure that class '" + object.getClass().getName() + "' is exist");
        } catch (NoSuchMethodException e) {
            throw new NullPointerException("Make sure that called method '" + methodName + "' is implemented");
        }
    }

    /**
     * Returns null when invoke fails. Exceptions thrown inside the callback are logged and not
     * rethrown.
     */
    private Object executeCallback(Object object, Method method, Object... parameterValues) {
        Object result = null;
        try {
            result = method.invoke(object, parameterValues);
        } catch (IllegalAccessException e) {
            RegulaLog.d(DEBUG, "callback method has not been called: " + e.getMessage());
        } catch (InvocationTargetException e) {
            RegulaLog.d(DEBUG, "callback method has not been called: " + e.getMessage());
        }
        return result;
    }
    //</editor-fold>

    //<editor-fold desc="External classes transport">
    private class RfidTransciever {

        private Object connectedTag;
        private Object rfidNotification;
        private Object rfidRequest;

        public RfidTransciever(Object connectedTag, Object rfidNotification) {
            this.connectedTag = connectedTag;
            this.rfidNotification = rfidNotification;
            rfidRequest = null;
        }

        public RfidTransciever(Object connectedTag, Object rfidNotification, Object rfidRequest) {
            this.connectedTag = connectedTag;
            this.rfidNotification = rfidNotification;
            this.rfidRequest = rfidRequest;
        }

        /**
         * Returns null when there is no tag or the call throws.
         */
        byte[] transcieve(byte[] cmd) {
            try {
                if (connectedTag != null)
                    return (byte[]) executeCallback(connectedTag, getExecutionCallbackMethod(connectedTag, "sendApduCommand", byte[].class), cmd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        int getTranscieveTimeout() {
            try {
                if (connectedTag != null) {
                    // A failed invocation yields null. Unboxing it throws, which is caught, so the
                    // method returns -1.
                    return (int) executeCallback(connectedTag, getExecutionCallbackMethod(connectedTag, "getTranscieveTimeout"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        /**
         * True only means the method was found and invoked. Failures inside the callback are not
         * reported here.
         */
        boolean setTranscieveTimeout(int timeout) {
            try {
                if (connectedTag != null) {
                    executeCallback(connectedTag, getExecutionCallbackMethod(connectedTag, "setTranscieveTimeout", int.class), timeout);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * No catch here, so a missing onRfidNotification raises NullPointerException to the
         * caller.
         */
        void updateStatus(int statusCode, int progress) {
            if (rfidNotification != null)
                executeCallback(rfidNotification, getExecutionCallbackMethod(rfidNotification, "onRfidNotification", int.class, int.class), statusCode, progress);
        }

        String requestValues(String rfidData) {
            if (rfidRequest != null)
                return (String) executeCallback(rfidRequest, getExecutionCallbackMethod(rfidRequest, "onRfidRequest", String.class), rfidData);
            return null;
        }
    }

    private class RequestResponseTransceiver {
        Object callback;

        RequestResponseTransceiver(Object callback) {
            this.callback = callback;
        }

        /**
         * The callback class must itself declare send(Object).
         */
        RequestResponse send(RequestResponse requestResponse) {
            return (RequestResponse) executeCallback(callback, getExecutionCallbackMethod(callback, "send", Object.class), requestResponse);
        }
    }
    //</editor-fold>

    public void setEnableLogs(boolean isEnableLog) {
        // Sets the flag on com.ralnevio.core.utils.RegulaLog, the class imported here.
        RegulaLog.isEnableLog = isEnableLog;
    }
}
