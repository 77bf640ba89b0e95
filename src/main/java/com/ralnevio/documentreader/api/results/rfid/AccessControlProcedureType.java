/*
 * Maps one access control procedure entry of the chip reading result from JSON into plain fields.
 * The scalar keys use opt getters, so absent keys become 0 instead of failing the parse.
 */
package com.ralnevio.documentreader.api.results.rfid;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessControlProcedureType {

    public int activeOptionIdx;
    public List<Long> notifications;
    public long status;
    public int type;

    /**
     * Create {@link AccessControlProcedureType ACPT} object from json String
     *
     * @param json to convert
     * @return {@link AccessControlProcedureType ACPT} object or null
     */
    public static AccessControlProcedureType fromJson(String json) {
        // Null or empty text is rejected before parsing, and malformed text is caught, logged and
        // also yields null.
        if (json != null && !json.isEmpty()) {
            AccessControlProcedureType result = null;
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
     * Create {@link AccessControlProcedureType ACPT} object from JSONObject
     *
     * @param jsonObject to convert
     * @return {@link AccessControlProcedureType ACPT} object or null
     */
    public static AccessControlProcedureType fromJson(JSONObject jsonObject) {

        if (jsonObject != null) {

            AccessControlProcedureType accessControlProcedureType = new AccessControlProcedureType();

            accessControlProcedureType.activeOptionIdx = jsonObject.optInt("ActiveOptionIdx");
            accessControlProcedureType.status = jsonObject.optLong("Status");
            accessControlProcedureType.type = jsonObject.optInt("Type");

            // notifications stays null when the key is missing or not an array, and is an empty
            // list for an empty array.
            JSONArray jsonNotifications = jsonObject.optJSONArray("Notifications");
            if (jsonNotifications != null) {
                accessControlProcedureType.notifications = new ArrayList<>();
                for (int j = 0; j < jsonNotifications.length(); j++) {
                    // Each element is tried on its own, so an entry that can't be read as a number
                    // is logged and skipped while the rest are still collected; for example [1,
                    // "x", 3] gives [1, 3].
                    try {
                        accessControlProcedureType.notifications.add(jsonNotifications.getLong(j));
                    } catch (Exception e) {
                        RegulaLog.d(e);
                    }
                }
            }

            return accessControlProcedureType;
        }
        return null;
    }

}
