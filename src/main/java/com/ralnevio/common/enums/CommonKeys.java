package com.ralnevio.common.enums;

/**
 * The constant names differ from their stored strings, so readers must match on the values.
 */
public class CommonKeys {
    public static final String IS_CAMERA_ALLOWED = "PermissionGranted";
    public static final String CAMERA_ID = "cameraID";
}
