package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the recognition engine behind NativeWrapper. It refuses every licence and offers
 * its scenarios; its only reading is barcodes, through zxing.
 */
public class Engine {

    static final String VERSION = "1.0";

    static String process(int command, byte[] data, String inputParams) {
        try {
            switch (command) {
                case 12100:
                    return initialize();
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /**
     * No licence text passes: the answer always refuses it, and still lists what the engine can do.
     */
    private static String initialize() throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("license", new JSONObject().put("status", false)
                .put("message", "Licence refused: the engine stand-in accepts no licence"));
        answer.put("initialized", new JSONObject().put("barcode", true).put("mrz", true)
                .put("locate", true).put("imageQA", true).put("doctype", true).put("rfid", true));
        answer.put("coreInfo", new JSONObject().put("CoreMode", "stand-in").put("CoreVersion", VERSION));
        JSONArray scenarios = new JSONArray();
        scenarios.put(scenario("Ocr", "OCR", "Reads the MRZ from a barcode", 1.42, 0));
        scenarios.put(scenario("Mrz", "MRZ", "Reads the MRZ", 1.42, 1));
        scenarios.put(scenario("Barcode", "Barcode", "Reads a barcode", 1.42, 1));
        scenarios.put(scenario("Locate", "Locate", "Finds the document", 1.42, 1));
        answer.put("scenario", scenarios);
        return answer.toString();
    }

    private static String scenario(String name, String caption, String description, double ratio, int multiPageOff) throws JSONException {
        return new JSONObject().put("name", name).put("caption", caption).put("desc", description)
                .put("multiPageOff", multiPageOff).put("frameOrientation", 0)
                .put("frameKWHLandscape", ratio).put("frameKWHPortrait", 1 / ratio)
                .put("UVTorch", false).toString();
    }
}
