/*
 * Describes where a detected element lies in an image: its size, angle, flags, page and up to five
 * Coordinate points. toJson and fromJson use the same keys, mostly capitalized, with "docFormat"
 * and "page_idx" as exceptions, so one can read what the other writes. The points go through
 * Coordinate's own toJson and fromJson.
 */
package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class ElementPosition {
    public int docFormat;
    public int width;
    public int height;
    public double angle;
    public int inverse;
    public int perspectiveTr;
    public int objArea;
    public int objIntAngleDev;
    public int resultStatus;
    public int pageIndex;
    public Coordinate leftBottom = new Coordinate();
    public Coordinate leftTop = new Coordinate();
    public Coordinate rightBottom = new Coordinate();
    public Coordinate rightTop = new Coordinate();
    /**
     * center starts null, unlike the four corners, so a newly built object serializes without a
     * "Center" key.
     */
    public Coordinate center;

    public String toJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("docFormat", docFormat);
            obj.put("Width", width);
            obj.put("Height", height);
            // JSONObject.put throws on NaN or infinite doubles, so such an angle sends the method
            // to the catch, and it returns an empty string. fromJson leaves angle NaN when "Angle"
            // is missing.
            obj.put("Angle", angle);
            obj.put("Inverse", inverse);
            obj.put("PerspectiveTr", perspectiveTr);
            obj.put("ObjArea", objArea);
            obj.put("ObjIntAngleDev", objIntAngleDev);
            obj.put("ResultStatus", resultStatus);
            obj.put("page_idx", pageIndex);

            // Each point is written only when it is non-null, so absent points are left out rather
            // than written as null.
            if (center != null) obj.put("Center", center.toJson());
            if (leftTop != null) obj.put("LeftTop", leftTop.toJson());
            if (leftBottom != null) obj.put("LeftBottom", leftBottom.toJson());
            if (rightTop != null) obj.put("RightTop", rightTop.toJson());
            if (rightBottom != null) obj.put("RightBottom", rightBottom.toJson());

            return obj.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            return "";
        }
    }

    /**
     * Null or empty input returns null. Text that isn't a JSON object is logged and also gives
     * null.
     */
    public static ElementPosition fromJson (String json) {
        if (json == null || json.isEmpty()) return null;
        try {
            return ElementPosition.fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }

    }

    public static ElementPosition fromJson (JSONObject jsonObject) {
        if (jsonObject == null) return null;

        ElementPosition elementPosition = new ElementPosition();
        elementPosition.docFormat = jsonObject.optInt("docFormat");
        elementPosition.width = jsonObject.optInt("Width");
        elementPosition.height = jsonObject.optInt("Height");
        elementPosition.angle = jsonObject.optDouble("Angle");
        elementPosition.inverse = jsonObject.optInt("Inverse");
        elementPosition.perspectiveTr = jsonObject.optInt("PerspectiveTr");
        elementPosition.objArea = jsonObject.optInt("ObjArea");
        elementPosition.objIntAngleDev = jsonObject.optInt("ObjIntAngleDev");
        elementPosition.resultStatus = jsonObject.optInt("ResultStatus");

        // Whatever Coordinate.fromJson returns replaces the initial corner objects, including when
        // the key is absent and it receives null.
        elementPosition.center = Coordinate.fromJson(jsonObject.optJSONObject("Center"));
        elementPosition.leftTop = Coordinate.fromJson(jsonObject.optJSONObject("LeftTop"));
        elementPosition.leftBottom = Coordinate.fromJson(jsonObject.optJSONObject("LeftBottom"));
        elementPosition.rightTop = Coordinate.fromJson(jsonObject.optJSONObject("RightTop"));
        elementPosition.rightBottom = Coordinate.fromJson(jsonObject.optJSONObject("RightBottom"));

        elementPosition.pageIndex = jsonObject.optInt("page_idx");
        return elementPosition;
    }
}
