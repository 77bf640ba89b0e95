/*
 * Holds an integer rectangle given by its four edges. It is built either directly or from a JSON
 * object with the keys left, top, right and bottom.
 */
package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class FieldRect {
    public int bottom;
    public int top;
    public int left;
    public int right;

    public FieldRect () {}
    /**
     * Arguments run left, top, right, bottom, the same order as the android.graphics.Rect
     * constructor.
     */
    public FieldRect (int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }


    public static FieldRect fromJson(String json) {
         if (json == null || json.isEmpty()) return null;
        try {
            return FieldRect.fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    public static FieldRect fromJson(JSONObject jsonObject) {
       if (jsonObject == null) return null;
        try {
            FieldRect fieldRect = new FieldRect();
            // Each missing edge becomes 0, so {} parses to a rectangle with all four edges 0
            // rather than to null.
            fieldRect.bottom = jsonObject.optInt("bottom");
            fieldRect.top = jsonObject.optInt("top");
            fieldRect.left = jsonObject.optInt("left");
            fieldRect.right = jsonObject.optInt("right");

            return fieldRect;
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }
}
