/*
 * Holds the integer codes of text field types and maps each one to a localized name from the
 * library's string resources. getTranslation is the only logic: a switch over the ten listed
 * codes.
 */
package com.ralnevio.documentreader.api.enums;

import android.content.Context;
import android.content.res.Resources;

import com.ralnevio.documentreader.api.R;

/**
 * Text field types the core reports.
 */
public class eVisualFieldType {
    /**
     * Codes run from 1 to 10 without gaps, so 0 or any other value has no name and falls through
     * to the numeric fallback.
     */
    public static final int FT_DOCUMENT_CLASS_CODE = 1;
    public static final int FT_DOCUMENT_NUMBER = 2;
    public static final int FT_ISSUING_STATE_CODE = 3;
    public static final int FT_DATE_OF_BIRTH = 4;
    public static final int FT_DATE_OF_EXPIRY = 5;
    public static final int FT_SURNAME = 6;
    public static final int FT_GIVEN_NAMES = 7;
    public static final int FT_NATIONALITY_CODE = 8;
    public static final int FT_SEX = 9;
    public static final int FT_OPTIONAL_DATA = 10;

    /**
     * A null context gives an empty string; an unlisted type comes back as its decimal number.
     */
    public static String getTranslation(Context context, int type) {
        if (context == null) {
            return "";
        }
        Resources res = context.getResources();
        // Each case returns directly, so none needs a break. A new code needs a constant, a case
        // here and a string resource.
        switch (type) {
            case FT_DOCUMENT_CLASS_CODE:
                return res.getString(R.string.strDocumentClassCode);
            case FT_DOCUMENT_NUMBER:
                return res.getString(R.string.strDocumentNumber);
            case FT_ISSUING_STATE_CODE:
                return res.getString(R.string.strIssuingStateCode);
            case FT_DATE_OF_BIRTH:
                return res.getString(R.string.strDateOfBirth);
            case FT_DATE_OF_EXPIRY:
                return res.getString(R.string.strDateOfExpiry);
            case FT_SURNAME:
                return res.getString(R.string.strSurname);
            case FT_GIVEN_NAMES:
                return res.getString(R.string.strGivenNames);
            case FT_NATIONALITY_CODE:
                return res.getString(R.string.strNationalityCode);
            case FT_SEX:
                return res.getString(R.string.strSex);
            case FT_OPTIONAL_DATA:
                return res.getString(R.string.strOptionalData);
        }
        // For example, type 11 gives "11" and -3 gives "-3".
        return String.valueOf(type);
    }
}
