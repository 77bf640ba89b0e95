package com.ralnevio.core.utils;

import android.util.Log;

/**
 * The core's own logger; NativeWrapper sets isEnableLog from the process parameters.
 */
public class RegulaLog {
    public static boolean isEnableLog = true;

    public static void d(String tag, String message) {
        if (isEnableLog)
            Log.d(tag, message);
    }
}
