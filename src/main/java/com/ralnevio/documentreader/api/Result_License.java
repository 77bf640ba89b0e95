/*
 * Keeps the license check outcome in one shared instance. fromJson(String) parses the text and
 * passes the object to fromJson(JSONObject), which writes the expiry date, message, logo flag,
 * status and feature info onto Instance(). Null, empty or unparseable text leaves the shared
 * values unchanged.
 */
package com.ralnevio.documentreader.api;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class Result_License {
    private static Result_License instance;
    /**
     * Defaults that stay until a parse succeeds; "Not checked" is also written when the message
     * key is absent.
     */
    private String mMessage = "Not checked";
    private boolean mShowLogo = false;
    private boolean mStatus = false;
    private ArrayList<String> countryFilter;
    public Result_LicenseInfo info;
    private Date expiryDate;

    @Deprecated
    public boolean showLogo;
    @Deprecated
    public boolean status;
    @Deprecated
    public String message;

    public static Result_License Instance() {
        if (instance == null) {
            instance = new Result_License();
        }
        return instance;
    }

    private Result_License() {
    }

    /**
     * Both overloads return Instance(), not the receiver.
     */
    Result_License fromJson(String json) {
        if (json == null || json.isEmpty()) {
            return Instance();
        }
        Result_License result;
        try {
            JSONObject licenseJSON = new JSONObject(json);
            result = fromJson(licenseJSON);
        } catch (Exception e) {
            RegulaLog.d(e);
            return Instance();
        }
        return result;
    }

    Result_License fromJson(JSONObject licenseJSON) {
        try {
            // The stored value is in seconds and Date needs milliseconds, so 1000 becomes
            // 1,000,000 ms; an absent key resets the date to null.
            Instance().expiryDate = licenseJSON.has("expiryDate") ? new Date(licenseJSON.getLong("expiryDate") * 1000L) : null;
            Instance().mMessage = licenseJSON.optString("message", "Not checked");
            Instance().mShowLogo = licenseJSON.optBoolean("showLogo", false);
            Instance().mStatus = licenseJSON.optBoolean("status", false);

            // optString gives "" for an absent key, so the split is skipped; for example "A, B"
            // yields ["A", "B"] after trimming.
            String countryFilterString = licenseJSON.optString("countryFilter");
            if (countryFilterString != null && !countryFilterString.isEmpty()) {
                countryFilter = new ArrayList<>();
                String[] countryFilterStringArray = countryFilterString.split(",");

                for (String country:countryFilterStringArray) {
                    countryFilter.add(country.trim());
                }
            }

            JSONObject info = licenseJSON.optJSONObject("info");
            if (info != null) {
                // The info object is passed on as a string, and Result_LicenseInfo.fromJSON
                // updates its own shared instance.
                Instance().info = Result_LicenseInfo.fromJSON(info.toString());
            }
        } catch (Exception e) {
            // Fields assigned before the exception keep their new values.
            RegulaLog.d(e);
        }

        return Instance();
    }

    public boolean isStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isShowLogo() {
        return mShowLogo;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public List<String> getCountryFilter() {
        // Returns a copy, so callers cannot alter the stored list; null until a non-empty filter
        // is parsed.
        return countryFilter!=null? new ArrayList<>(countryFilter) : null;
    }
}
