/*
 * Holds one decoded barcode as text, type and corner points, and converts it to and from a JSON
 * object with keys data, type and corners. Corners are written through Coordinate.toJson and read
 * back through Coordinate.fromJson, so the corner format is whatever those two agree on.
 */
package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarcodeData {
public String data;

    public String type;

    public Coordinate[] corners;

    /**
     * Starts with four corners at (0, 0); fromJson keeps them when the JSON has no corners list
     * or an empty one.
     */
    public BarcodeData() {
        this.corners = new Coordinate[4];
        for (int i = 0; i < corners.length; i++) corners[i] = new Coordinate();
    }

    /**
     * Returns null when corners is null, or when any step throws (for example on a null element in
     * corners), because res is set only after the whole object is built.
     */
    public String toJson() {
        String res = null;

        try {
            JSONObject root = new JSONObject();
            root.put("data", data);
            root.put("type", type);

            if (corners != null) {
                JSONArray rectEl = new JSONArray();

                for (Coordinate corn : corners) {
                    JSONObject point = new JSONObject(corn.toJson());
                    rectEl.put(point);
                }

                root.put("corners", rectEl);

                res = root.toString();
            }
        } catch (Exception ex) {
            RegulaLog.d(ex);
        }

        return res;
    }


    /**
     * Null, empty or non-JSON text gives null; missing data or type become empty strings through
     * optString.
     */
    public static BarcodeData fromJson(String json) {
        BarcodeData res = null;

        if (json != null && !json.isEmpty()) {
            try {
                JSONObject root = new JSONObject(json);
                res = new BarcodeData();

                res.data = root.optString("data");
                res.type = root.optString("type");

                JSONArray cornersJson = root.optJSONArray("corners");

                // The default corners are replaced only by a non-empty list, and that list's
                // length sets the array size, so the result may hold other than four points.
                if (cornersJson != null && cornersJson.length() > 0) {
                    res.corners = new Coordinate[cornersJson.length()];

                    for (int i = 0; i < cornersJson.length(); i++)
                        res.corners[i] = Coordinate.fromJson(cornersJson.get(i).toString());
                }
            } catch (Exception ex) {
                res = null;
                RegulaLog.d(ex);
            }
        }
        return res;
    }
}
