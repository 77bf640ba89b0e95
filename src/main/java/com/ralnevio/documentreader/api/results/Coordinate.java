/*
 * Converts a pixel point to and from JSON with the keys x and y.
 */
package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

/**
 * A point in image pixels.
 */
public class Coordinate {
    public int x;
    public int y;

    public String toJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("x", x);
            obj.put("y", y);
            return obj.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            // A failed serialization gives an empty string instead of throwing.
            return "";
        }
    }

    public static Coordinate fromJson(String json) {
        try {
            return fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
            // Malformed text gives null; the JSONObject overload does the field reading.
            return null;
        }
    }

    public static Coordinate fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        Coordinate coordinate = new Coordinate();
        // A missing or non-numeric key reads as 0, so {} parses to (0, 0).
        coordinate.x = jsonObject.optInt("x");
        coordinate.y = jsonObject.optInt("y");
        return coordinate;
    }
}
