/*
 * Maps light-source codes to display labels. getTranslation returns an empty string for a null
 * context, a localized string for RPRM_LIGHT_WHITE_FULL (6) or RPRM_LIGHT_UV (0x80 = 128), and the
 * decimal code otherwise, so NONE gives "0".
 */
package com.ralnevio.documentreader.api.enums;

import android.content.Context;
import android.content.res.Resources;

import com.ralnevio.documentreader.api.R;

public class eRPRM_Lights {
    /**< @private */
    public static final int NONE = 0;
    public static final int RPRM_LIGHT_WHITE_FULL = 6;
    /**< @brief To capture UV image */
    public static final int RPRM_LIGHT_UV         = 0x80;

    public static String getTranslation(Context context, int type) {
        if (context == null) {
            return "";
        }
        Resources res = context.getResources();
        switch (type) {
            case RPRM_LIGHT_WHITE_FULL:
                return res.getString(R.string.strVisibleLight);
            case RPRM_LIGHT_UV:
                return res.getString(R.string.strUV);
        }
        return String.valueOf(type);
    }
}
