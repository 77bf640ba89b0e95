/*
 * Holds the feature flags granted by the license in one shared instance, filled from the "info"
 * object of the license JSON. fromJSON overwrites all seven flags at once, and optBoolean turns
 * missing keys into false. Null, empty or malformed input leaves the previous flags in place, and
 * the getters read them back.
 */
package com.ralnevio.documentreader.api;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class Result_LicenseInfo {
    private static Result_LicenseInfo instance;
    /**
     * Each flag is false until fromJSON sets it.
     */
    private boolean mAuthenticity = false;
    private boolean mBarcode = false;
    private boolean mDoctype = false;
    private boolean mImageQA = false;
    private boolean mLocate = false;
    private boolean mMrz = false;
    private boolean mOcr = false;

    private Result_LicenseInfo() {
    }

    @Deprecated
    public boolean authenticity;
    @Deprecated
    public boolean barcode;
    @Deprecated
    public boolean doctype;
    @Deprecated
    public boolean imageQA;
    @Deprecated
    public boolean locate;
    @Deprecated
    public boolean mrz;
    @Deprecated
    public boolean ocr;


    public static Result_LicenseInfo Instance() {
        if (instance == null) {
            instance = new Result_LicenseInfo();
        }
        return instance;
    }


    /**
     * Always returns the shared instance, never a new object, whatever the input.
     */
    static Result_LicenseInfo fromJSON(String jsonString) {
        if(jsonString == null || jsonString.isEmpty()) {
            return Instance();
        }
        try {
            JSONObject info = new JSONObject(jsonString);

            // A key that is absent, or whose value is not a boolean, sets the flag to false rather
            // than keeping its old value.
            Instance().mAuthenticity = info.optBoolean("authenticity");
            Instance().mBarcode = info.optBoolean("barcode");
            Instance().mDoctype = info.optBoolean("doctype");
            Instance().mImageQA = info.optBoolean("imageQA");
            Instance().mLocate = info.optBoolean("locate");
            Instance().mMrz = info.optBoolean("mrz");
            Instance().mOcr = info.optBoolean("ocr");

        } catch (Exception e) {
            // Parsing fails before any assignment, so a malformed string changes no flag.
            RegulaLog.d(e);
        }
        return Instance();
    }



    public boolean isAuthenticity() {
        return mAuthenticity;
    }

    public boolean isBarcode() {
        return mBarcode;
    }

    public boolean isDoctype() {
        return mDoctype;
    }

    public boolean isImageQA() {
        return mImageQA;
    }

    public boolean isLocate() {
        return mLocate;
    }

    public boolean isMrz() {
        return mMrz;
    }

    public boolean isOcr() {
        return mOcr;
    }
}
