package com.ralnevio.common.utils;

import android.util.Log;

public class RegulaLog {
    public static boolean isEnableLog = true;

    public static void d(String message, Exception e) {
        if (isEnableLog)
            Log.d(RegulaLog.getTag(), RegulaLog.getMessage(message), e);
    }

    public static void d(String message) {
        if (isEnableLog)
            Log.d(RegulaLog.getTag(), RegulaLog.getMessage(message));
    }

    public static void d(Exception e) {
        if (isEnableLog)
            Log.d(RegulaLog.getTag(), RegulaLog.getMessage(""), e);
    }

    public static void e(String message, Exception e) {
        if (isEnableLog)
            Log.e(RegulaLog.getTag(), RegulaLog.getMessage(message), e);
    }

    public static void e(Exception e) {
        if (isEnableLog)
            Log.e(RegulaLog.getTag(), RegulaLog.getMessage(""), e);
    }

    /**
     * This overload logs even when isEnableLog is false.
     */
    public static void e(String message) {
        Log.e(RegulaLog.getTag(), RegulaLog.getMessage(message));
    }

    /**
     * Stack index 2 skips getTag and the d/e method to reach their caller. Calling through an
     * extra wrapper would shift this to the wrong frame.
     */
    private static String getTag() {
        return "[" + (new Exception()).getStackTrace()[2].getClassName() + "]";
    }

    private static String getMessage(String message) {
        return "{" + (new Exception()).getStackTrace()[2].getMethodName() + "} " + message;
    }
}
