package com.ralnevio.documentreader.api.results.rfid;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

/**
 * Typed attribute of a certificate authority.
 */
public class Attribute {

    public String type;
    public Value value;

    /**
     * Create {@link Attribute Attribute} object from json String
     *
     * @param json to convert
     * @return {@link Attribute Attribute} object or null
     */
    public static Attribute fromJson(String json) {
        // Null or empty text returns null. Parse exceptions are logged and yield null.
        if (json != null && !json.isEmpty()) {
            Attribute result = null;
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
     * Create {@link Attribute Attribute} object from JSONObject
     *
     * @param jsonObject to convert
     * @return {@link Attribute Attribute} object or null
     */
    public static Attribute fromJson(JSONObject jsonObject) {

        if (jsonObject != null) {

            Attribute attribute = new Attribute();

            attribute.type = jsonObject.optString("Type");
            // A missing or non-object Value is passed on as null.
            attribute.value = Value.fromJson(jsonObject.optJSONObject("Value"));

            return attribute;
        }
        return null;
    }

}
