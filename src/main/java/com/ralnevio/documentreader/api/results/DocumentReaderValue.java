/*
 * Parses one field value from JSON: text, source type, validity, page, an optional bounding Rect
 * and a map of integer comparison results. DocumentReaderTextField feeds each entry of its values
 * array here and later picks among the results by sourceType.
 */
package com.ralnevio.documentreader.api.results;

import android.graphics.Rect;

import com.ralnevio.common.utils.RegulaLog;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class DocumentReaderValue {
    public String originalValue;
    /**
     * Stays -1 only until fromJson sets it; a missing key there yields 0 instead.
     */
    public int sourceType = -1;
    public int validity = 0;
    public String value;
    public Rect boundRect;
    public int pageIndex = 0;
    public HashMap<Integer, Integer> comparison = new HashMap<>();

    public static DocumentReaderValue fromJson (String json) {
        if (json == null || json.isEmpty()) return null;
        try {
            return DocumentReaderValue.fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    public static DocumentReaderValue fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;

        DocumentReaderValue value = new DocumentReaderValue();
        value.originalValue = jsonObject.optString("originalValue");
        value.sourceType = jsonObject.optInt("sourceType");
        value.validity = jsonObject.optInt("validity");
        // Every "^" in the value text becomes a line break, so "A^B" reads as two lines.
        // originalValue is stored as given.
        value.value = jsonObject.optString("value").replace("^", "\n");
        value.pageIndex = jsonObject.optInt("page_idx");

        JSONObject rectJson = jsonObject.optJSONObject("boundRect");
        // boundRect stays null when "boundRect" is absent or not an object. Missing edges inside
        // it become 0.
        if (rectJson != null) {
            value.boundRect = new Rect();
            value.boundRect.bottom = rectJson.optInt("bottom");
            value.boundRect.left = rectJson.optInt("left");
            value.boundRect.right = rectJson.optInt("right");
            value.boundRect.top = rectJson.optInt("top");
        }

        JSONObject comparison = jsonObject.optJSONObject("comparison");
        if (comparison != null) {
            Iterator<String> keys = comparison.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                if (key == null || key.isEmpty()) continue;

                // Keys must be decimal integers. A non-numeric key makes parseInt throw
                // NumberFormatException, which this overload does not catch. The string overload
                // catches it and returns null.
                int k = Integer.parseInt(key);
                int v = comparison.optInt(key);

                value.comparison.put(k, v);
            }
        }

        return value;
    }
}
