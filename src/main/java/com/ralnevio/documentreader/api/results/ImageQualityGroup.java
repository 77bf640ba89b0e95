/*
 * Parses a group of image-quality checks: a count, an overall result, and a list of ImageQuality
 * items from the "List" array.
 */
package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageQualityGroup {
    public int count;
    public int result;
    public ArrayList<ImageQuality> imageQualityList = new ArrayList<ImageQuality>();

    public static ImageQualityGroup fromJson(String json) {
        if (json == null || json.isEmpty()) return null;
        try {
            return ImageQualityGroup.fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    public static ImageQualityGroup fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;

        ImageQualityGroup group = new ImageQualityGroup();
        // count is taken from "Count" as given and is not checked against the list length. The
        // result key is lowercase "result".
        group.count = jsonObject.optInt("Count");
        group.result = jsonObject.optInt("result");

        JSONArray list = jsonObject.optJSONArray("List");
        if (list != null) {
            // The list is replaced only when "List" is an array; otherwise the empty list from the
            // initializer stays. Non-object entries are skipped.
            group.imageQualityList = new ArrayList<ImageQuality>();
            for (int i = 0; i < list.length(); i++) {
                ImageQuality quality = ImageQuality.fromJson(list.optJSONObject(i));
                if (quality != null) group.imageQualityList.add(quality);
            }
        }

        return group;
    }
}
