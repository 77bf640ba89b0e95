package com.ralnevio.documentreader.api.enums;

import android.content.Context;
import android.content.res.Resources;

import com.ralnevio.documentreader.api.R;

/**
 * Language identifiers of text fields. 0 is the Latin script of machine-readable zones.
 */
public class LCID {
    public static final int LATIN = 0;

    /**
     * A null context gives an empty string; an unlisted identifier comes back as its decimal
     * number.
     */
    public static String getTranslation(Context context, int lcid) {
        if (context == null) {
            return "";
        }
        Resources res = context.getResources();
        switch (lcid) {
            case LATIN:
                return res.getString(R.string.strLatin);
        }
        return String.valueOf(lcid);
    }
}
