package com.ralnevio.documentreader.api.results.rfid;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

/**
 * Raw certificate data with its stated length.
 */
public class CertificateData {

    public String data;
    public int length;

    /**
     * Create {@link CertificateData CertificateData} object from json String
     *
     * @param json to convert
     * @return {@link CertificateData CertificateData} object or null
     */
    public static CertificateData fromJson(String json) {
        // Null or empty text returns null. Parse exceptions are logged and yield null.
        if (json != null && !json.isEmpty()) {
            CertificateData result = null;
            try {
                result = fromJson(new JSONObject(json));
            } catch (Exception e) {
                RegulaLog.d(e);
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Create {@link CertificateData CertificateData} object from JSONObject
     *
     * @param jsonObject to convert
     * @return {@link CertificateData CertificateData} object or null
     */
    public static CertificateData fromJson(JSONObject jsonObject) {

        if (jsonObject != null) {

            CertificateData certificateData = new CertificateData();

            // Missing Data becomes "" and missing Length becomes 0. Length is read as given, not
            // checked against data.
            certificateData.data = jsonObject.optString("Data");
            certificateData.length = jsonObject.optInt("Length");

            return certificateData;
        }
        return null;
    }

}
