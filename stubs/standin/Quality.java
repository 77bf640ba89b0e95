package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image quality of the found region: glare (check 0) fails when more than a tenth of its pixels
 * are saturated; focus (check 1) fails when the mean step between neighbouring pixels is under 4.
 * Each result is 1 for passed, 0 for failed.
 */
class Quality {

    static JSONObject check(Frame frame, Region region) throws JSONException {
        long saturated = 0, steps = 0, pixels = 0;
        for (int y = region.top; y < region.bottom && y < frame.height; y++) {
            for (int x = region.left; x < region.right && x < frame.width; x++) {
                int lum = frame.lum(x, y);
                if (lum >= 250) saturated++;
                if (x + 1 < frame.width) steps += Math.abs(lum - frame.lum(x + 1, y));
                if (y + 1 < frame.height) steps += Math.abs(lum - frame.lum(x, y + 1));
                pixels++;
            }
        }
        int glare = saturated * 10 > pixels ? 0 : 1;
        int focus = steps < 4 * pixels ? 0 : 1;
        return new JSONObject().put("Count", 2).put("result", glare & focus)
                .put("List", new JSONArray()
                        .put(new JSONObject().put("type", 0).put("result", glare).put("featureType", 0))
                        .put(new JSONObject().put("type", 1).put("result", focus).put("featureType", 0)));
    }
}
