/*
 * Parses one image-quality check from JSON as three integers: feature type, result and type.
 * ImageQualityGroup builds its list from these.
 */
package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class ImageQuality {
    public int featureType;
    public int result;
    public int type;

    public static ImageQuality fromJson(String json) {
        if (json == null || json.isEmpty()) return null;
        try {
            return ImageQuality.fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    public static ImageQuality fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;

        ImageQuality quality = new ImageQuality();
        // A key that is missing or not numeric leaves its field at 0.
        quality.featureType = jsonObject.optInt("featureType");
        quality.result = jsonObject.optInt("result");
        quality.type = jsonObject.optInt("type");
        return quality;
    }
}
