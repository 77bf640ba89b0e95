package com.ralnevio.documentreader.api.enums;

import android.content.Context;
import android.content.res.Resources;

import com.ralnevio.documentreader.api.R;

/**
 * RFID notifications and reading results. A notification's type is its value without the low 16
 * bits, which carry the file code.
 */
public class eRFID_NotificationAndErrorCodes {
    public static final int RFID_NOTIFICATION_READING_DATAGROUP = 0x00030000;

    public static final int RFID_ERROR_NO_ERROR = 1;
    public static final int RFID_ERROR_FAILED = -1;
    public static final int RFID_ERROR_APPLICATION_NOT_FOUND = 2;
    public static final int RFID_ERROR_NO_CHIP_ANSWER = 3;

    /**
     * A null context gives an empty string; an unlisted code comes back as its decimal number.
     */
    public static String getTranslation(Context context, int code) {
        if (context == null) {
            return "";
        }
        Resources res = context.getResources();
        switch (code) {
            case RFID_ERROR_NO_ERROR:
                return res.getString(R.string.strRfidNoError);
            case RFID_ERROR_FAILED:
                return res.getString(R.string.strRfidFailed);
            case RFID_ERROR_APPLICATION_NOT_FOUND:
                return res.getString(R.string.strRfidApplicationNotFound);
            case RFID_ERROR_NO_CHIP_ANSWER:
                return res.getString(R.string.strRfidNoChipAnswer);
        }
        return String.valueOf(code);
    }
}
