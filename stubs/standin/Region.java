/*
 * Turns a ZXing result's points, given relative to the frame rectangle, into image coordinates. QR
 * completes the parallelogram of its three finder centres for the fourth corner, PDF417 takes its
 * first four points, and other formats take the points' bounding box. Bounds are clamped to the
 * frame's left and top and kept at least one pixel wide.
 */
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a barcode lies in the image, from its corners: centre, corners, angle, bounds and its
 * share of the frame's area in percent.
 */
class Region {
    final float[][] corners = new float[4][];
    final int left, top, right, bottom;
    final double angle;
    final int area;

    /**
     * The points come relative to the frame rectangle at left, top. QR codes give three finder
     * centres, PDF417 codes their four corners first; other codes give their bounds.
     */
    Region(Result result, int frameLeft, int frameTop, int frameArea) {
        ResultPoint[] p = result.getResultPoints();
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = 0, maxY = 0;
        for (ResultPoint point : p) {
            minX = Math.min(minX, point.getX());
            minY = Math.min(minY, point.getY());
            maxX = Math.max(maxX, point.getX());
            maxY = Math.max(maxY, point.getY());
        }
        float[] lt, rt, rb, lb;
        if (result.getBarcodeFormat() == BarcodeFormat.QR_CODE && p.length >= 3) {
            lb = xy(p[0]);
            lt = xy(p[1]);
            rt = xy(p[2]);
            rb = new float[]{p[0].getX() + p[2].getX() - p[1].getX(), p[0].getY() + p[2].getY() - p[1].getY()};
        } else if (result.getBarcodeFormat() == BarcodeFormat.PDF_417 && p.length >= 4) {
            lt = xy(p[0]);
            lb = xy(p[1]);
            rt = xy(p[2]);
            rb = xy(p[3]);
        } else {
            lt = new float[]{minX, minY};
            rt = new float[]{maxX, minY};
            rb = new float[]{maxX, maxY};
            lb = new float[]{minX, maxY};
        }
        float[][] all = {lt, rt, rb, lb};
        int l = Integer.MAX_VALUE, t = Integer.MAX_VALUE, r = 0, b = 0;
        for (int i = 0; i < 4; i++) {
            corners[i] = new float[]{all[i][0] + frameLeft, all[i][1] + frameTop};
            l = Math.min(l, (int) corners[i][0]);
            t = Math.min(t, (int) corners[i][1]);
            r = Math.max(r, (int) Math.ceil(corners[i][0]));
            b = Math.max(b, (int) Math.ceil(corners[i][1]));
        }
        left = Math.max(l, frameLeft);
        top = Math.max(t, frameTop);
        right = Math.max(r, left + 1);
        bottom = Math.max(b, top + 1);
        angle = Math.toDegrees(Math.atan2(rt[1] - lt[1], rt[0] - lt[0]));
        area = (int) Math.min(100, 100L * (right - left) * (bottom - top) / Math.max(1, frameArea));
    }

    private static float[] xy(ResultPoint point) {
        return new float[]{point.getX(), point.getY()};
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("docFormat", 0).put("Width", right - left).put("Height", bottom - top)
                .put("Angle", angle).put("ObjArea", area).put("ObjIntAngleDev", (int) Math.round(Math.abs(angle)))
                .put("ResultStatus", 1)
                .put("Center", point((corners[0][0] + corners[2][0]) / 2, (corners[0][1] + corners[2][1]) / 2))
                .put("LeftTop", point(corners[0][0], corners[0][1])).put("RightTop", point(corners[1][0], corners[1][1]))
                .put("RightBottom", point(corners[2][0], corners[2][1])).put("LeftBottom", point(corners[3][0], corners[3][1]));
    }

    private static JSONObject point(float x, float y) throws JSONException {
        return new JSONObject().put("x", Math.round(x)).put("y", Math.round(y));
    }
}
