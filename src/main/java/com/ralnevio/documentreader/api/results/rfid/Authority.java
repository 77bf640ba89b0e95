package com.ralnevio.documentreader.api.results.rfid;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Certificate issuer or subject, with its raw data, friendly name and attributes.
 */
public class Authority {


    public String data;
    public Value friendlyName;
    public ArrayList<Attribute> attributes;

    /**
     * Create {@link Authority Authority} object from json String
     *
     * @param json to convert
     * @return {@link Authority Authority} object or null
     */
    public static Authority fromJson(String json) {
        // Null or empty text returns null. Parse exceptions are logged and yield null.
        if (json != null && !json.isEmpty()) {
            Authority result = null;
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
     * Create {@link Authority Authority} object from JSONObject
     *
     * @param jsonObject to convert
     * @return {@link Authority Authority} object or null
     */
    public static Authority fromJson(JSONObject jsonObject) {

        if (jsonObject != null) {

            Authority authority = new Authority();

            authority.data = jsonObject.optString("Data");
            // A missing or non-object FriendlyName reaches Value.fromJson as null.
            authority.friendlyName = Value.fromJson(jsonObject.optJSONObject("FriendlyName"));

            // attributes stays null when Attributes is absent.
            JSONArray jsonAttributes = jsonObject.optJSONArray("Attributes");

            if (jsonAttributes != null) {
                authority.attributes = new ArrayList<>();

                for (int n = 0; n < jsonAttributes.length(); n++) {
                    Attribute attribute = Attribute.fromJson(jsonAttributes.optJSONObject(n));
                    // Entries that are not objects give null and are dropped. The list can
                    // therefore be shorter than the JSON array.
                    if (attribute != null) authority.attributes.add(attribute);
                }

            }

            return authority;
        }
        return null;
    }

}
