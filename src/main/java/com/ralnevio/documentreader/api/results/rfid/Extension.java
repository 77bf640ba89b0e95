package com.ralnevio.documentreader.api.results.rfid;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

/**
 * Certificate extension as a type and data string.
 */
public class Extension {

    public String data;
    public String type;

    /**
     * Create {@link Extension Extension} object from json String
     *
     * @param json to convert
     * @return {@link Extension Extension} object or null
     */
    public static Extension fromJson(String json) {
        // Null or empty text returns null. Parse exceptions are logged and yield null.
        if (json != null && !json.isEmpty()) {
            Extension result = null;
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
     * Create {@link Extension Extension} object from JSONObject
     *
     * @param jsonObject to convert
     * @return {@link Extension Extension} object or null
     */
    public static Extension fromJson(JSONObject jsonObject) {

        if (jsonObject != null) {

            Extension extension = new Extension();

            // Missing Data or Type becomes "", so an extension object is always returned for
            // non-null input.
            extension.data = jsonObject.optString("Data");
            extension.type = jsonObject.optString("Type");

            return extension;
        }
        return null;
    }

}
