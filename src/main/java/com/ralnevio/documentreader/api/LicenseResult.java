/*
 * Lazily created singleton that turns license JSON, given as a string or as a parsed object, into
 * state on the shared Result_License instance and hands itself back as the result.
 */
package com.ralnevio.documentreader.api;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class LicenseResult {
    private static LicenseResult instance;

    public static LicenseResult Instance() {
        if (instance == null) instance = new LicenseResult();
        return instance;
    }

    private LicenseResult() {

    }

    public Result_License license() {
        return Result_License.Instance();
    }

    /**
     * Returns null for a null, empty or unparsable string; otherwise returns the singleton.
     */
    LicenseResult fromJson(String jsonString) {

        LicenseResult ret = null;
        if (jsonString != null && !jsonString.isEmpty()) {
            try {
                JSONObject json = new JSONObject(jsonString);
                ret = fromJson(json);
            } catch (Exception ex) {
                RegulaLog.d(ex);
            }
        }

        return ret;
    }

    /**
     * A null object changes nothing but the singleton is still returned.
     */
    LicenseResult fromJson(JSONObject json) {
        if (json != null) {

            LicenseResult.Instance().license().fromJson(json);
        }
        return LicenseResult.Instance();
    }
}
