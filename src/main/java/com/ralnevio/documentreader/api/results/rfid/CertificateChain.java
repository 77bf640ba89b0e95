/*
 * Describes one certificate of a certificate chain, parsed from JSON together with its nested
 * parts. Nested objects go to the Value, Authority and Validity parsers, the scalars use opt
 * getters, and the two arrays are filtered while they are copied. Issuer and subject come back
 * null when their keys are absent or not objects, because Authority.fromJson returns null for null
 * input.
 */
package com.ralnevio.documentreader.api.results.rfid;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CertificateChain {

    public Validity validity;
    public int version;
    public Value fileName;
    public ArrayList<Long> notifications;
    public ArrayList<Extension> extensions;
    public int origin;
    public long paStatus;
    public String serialNumber;
    public String signatureAlgorithm;
    public String subjectPKAlgorithm;
    public Authority issuer;
    public Authority subject;
    public int type;

    /**
     * Create {@link CertificateChain CertificateChain} object from json String
     *
     * @param json to convert
     * @return {@link CertificateChain CertificateChain} object or null
     */
    public static CertificateChain fromJson(String json) {
        // Rejects null or empty text up front and turns any parse exception into a logged null.
        if (json != null && !json.isEmpty()) {
            CertificateChain result = null;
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
     * Create {@link CertificateChain CertificateChain} object from JSONObject
     *
     * @param jsonObject to convert
     * @return {@link CertificateChain CertificateChain} object or null
     */
    public static CertificateChain fromJson(JSONObject jsonObject) {

        if (jsonObject != null) {

            CertificateChain certificateChain = new CertificateChain();

            certificateChain.fileName = Value.fromJson(jsonObject.optJSONObject("FileName"));
            certificateChain.issuer = Authority.fromJson(jsonObject.optJSONObject("Issuer"));
            certificateChain.subject = Authority.fromJson(jsonObject.optJSONObject("Subject"));
            certificateChain.validity = Validity.fromJson(jsonObject.optJSONObject("Validity"));

            certificateChain.origin = jsonObject.optInt("Origin");
            certificateChain.paStatus = jsonObject.optLong("PA_Status");
            certificateChain.serialNumber = jsonObject.optString("SerialNumber");
            certificateChain.signatureAlgorithm = jsonObject.optString("SignatureAlgorithm");
            certificateChain.subjectPKAlgorithm = jsonObject.optString("SubjectPKAlgorithm");
            certificateChain.type = jsonObject.optInt("Type");
            certificateChain.version = jsonObject.optInt("Version");

            // notifications is null when the key is absent and an empty list when the array is
            // empty.
            JSONArray jsonNotifications = jsonObject.optJSONArray("Notifications");
            if (jsonNotifications != null) {
                certificateChain.notifications = new ArrayList<>();

                for (int n = 0; n < jsonNotifications.length(); n++) {
                    // -100500 is the sentinel default. Entries that are missing or not readable as
                    // a number return it and are skipped, and so is a literal value of -100500.
                    // For [5, "a", 7] the list becomes [5, 7].
                    Long notification = jsonNotifications.optLong(n, -100500L);
                    if (notification != -100500L) certificateChain.notifications.add(notification);
                }
            }

            JSONArray jsonExtensions = jsonObject.optJSONArray("Extensions");
            if (jsonExtensions != null) {
                certificateChain.extensions = new ArrayList<>();

                for (int i = 0; i < jsonExtensions.length(); i++){
                    // Non-object entries give null from optJSONObject, which Extension.fromJson
                    // passes back as null, so they are left out of the list.
                    Extension extension = Extension.fromJson(jsonExtensions.optJSONObject(i));
                    if (extension != null) certificateChain.extensions.add(extension);
                }

            }
            return certificateChain;
        }
        return null;
    }

}
