package standin;

import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.ralnevio.core.ImageResult;
import com.ralnevio.core.NativeWrapper;
import com.ralnevio.core.RequestResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the recognition engine behind NativeWrapper. It refuses every licence. Its only
 * reading is barcodes, through zxing: a barcode holding an ICAO 9303 MRZ gives the MRZ's text
 * fields. Every answer is computed from the images it is given.
 */
public class Engine {

    static final String VERSION = "1.0";
    /** NV21, the camera's frame format. */
    private static final int NV21 = 17;
    /** The light of UV images. */
    private static final int UV = 128;

    private static int pageIndex;
    private static ImageResult lastImage;
    /** The sender NativeWrapper was given: its send(RequestResponse) reaches the app. */
    static volatile Object sender;

    static String process(int command, byte[] data, String inputParams) {
        try {
            if (command == 12101 || command == 12104) {
                JSONObject input = new JSONObject(inputParams);
                JSONObject image = input.getJSONObject("imageInputParam");
                int type = command == 12101 && image.optInt("type") == NV21 ? NV21 : image.optInt("type");
                input.put("video", command == 12101);
                if ("true".equals(input.optString("online"))) {
                    return online(data, type, image, input);
                }
                return recognize(data, type, image.getInt("width"), image.getInt("height"), input);
            }
            return command(command, inputParams);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Online mode: the app posts the image, its size and type and the parameters to the service URL
     * (command 300); the service's answer is the engine's. A failed request answers with the error
     * body the app built.
     */
    private static String online(byte[] data, int type, JSONObject image, JSONObject input) throws Exception {
        JSONObject body = new JSONObject(input.toString()).put("image", Base64.encodeToString(data, Base64.NO_WRAP))
                .put("width", image.getInt("width")).put("height", image.getInt("height")).put("type", type);
        RequestResponse response = send(300, new JSONObject().put("url", input.getString("serviceURL")).put("method", "POST").toString(), body.toString().getBytes());
        return response == null || response.buffer == null ? null : new String(response.buffer);
    }

    /**
     * Reads one image, NV21 or RGBA. A video frame (the input's "video") finishes only when the
     * document is read.
     */
    static synchronized String recognize(byte[] data, int type, int width, int height, JSONObject input) throws JSONException {
        Frame frame = new Frame(data, width, height, type == NV21, 6);
        return recognize(new Frame[]{frame}, input, input.optBoolean("video"));
    }

    static RequestResponse send(int command, String json, byte[] buffer) throws Exception {
        if (sender == null) return null;
        RequestResponse request = new RequestResponse();
        request.command = command;
        request.json = json;
        request.buffer = buffer;
        return (RequestResponse) RfidReading.call(sender, "send", new Class<?>[]{RequestResponse.class}, request);
    }

    private static synchronized String command(int command, String inputParams) throws Exception {
        switch (command) {
            case 12100:
                return initialize();
            case 12105:
                pageIndex = 0;
                lastImage = null;
                return "{}";
            case 12106:
                pageIndex++;
                lastImage = null;
                return "{}";
            case 12107:
                pageIndex = 0;
                lastImage = null;
                return null;
            case 12109:
                return Database.prepare(inputParams);
        }
        return null;
    }

    /**
     * Several images of one page: each that holds a barcode is read, the first one found wins.
     */
    static synchronized String processImgContainer(int command, ImageResult[] images, String inputParams) {
        try {
            Frame[] frames = new Frame[images.length];
            for (int i = 0; i < images.length; i++) {
                ImageResult image = images[i];
                frames[i] = new Frame(image.imgBytes, image.width, image.height, image.imgBytes.length < image.width * image.height * 4, image.light);
            }
            return recognize(frames, new JSONObject(inputParams), false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized ImageResult[] getRichDocumentImages() {
        return lastImage == null ? new ImageResult[0] : new ImageResult[]{lastImage};
    }

    /**
     * No licence text passes: the answer always refuses it, and still lists what the engine can do.
     */
    private static String initialize() throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("license", new JSONObject().put("status", false)
                .put("message", "Licence refused: the engine stand-in accepts no licence"));
        answer.put("initialized", new JSONObject().put("barcode", true).put("mrz", true)
                .put("locate", true).put("imageQA", true).put("doctype", true).put("rfid", true));
        JSONObject coreInfo = new JSONObject().put("CoreMode", "stand-in").put("CoreVersion", VERSION);
        JSONObject database = Database.load();
        if (database != null) {
            coreInfo.put("DocList", new JSONObject().put("id", database.optString("id"))
                    .put("version", database.optString("version")).put("description", database.optString("description"))
                    .put("documentsNumber", database.getJSONArray("documents").length()).toString());
        }
        answer.put("coreInfo", coreInfo);
        JSONArray scenarios = new JSONArray();
        scenarios.put(scenario("Ocr", "OCR", "Reads the MRZ from a barcode, page by page", 0, false));
        scenarios.put(scenario("Mrz", "MRZ", "Reads the MRZ", 1, false));
        scenarios.put(scenario("Barcode", "Barcode", "Reads a barcode", 1, false));
        scenarios.put(scenario("Locate", "Locate", "Finds the document", 1, false));
        scenarios.put(scenario("UVTorch", "UV torch", "Reads the document and checks its paper under the UV torch", 1, true));
        answer.put("scenario", scenarios);
        return answer.toString();
    }

    private static String scenario(String name, String caption, String description, int multiPageOff, boolean uvTorch) throws JSONException {
        return new JSONObject().put("name", name).put("caption", caption).put("desc", description)
                .put("multiPageOff", multiPageOff).put("frameOrientation", 0)
                .put("frameKWHLandscape", 1.42).put("frameKWHPortrait", 0.7)
                .put("UVTorch", uvTorch).toString();
    }

    /**
     * Looks for a barcode inside the frame rectangle of imageInputParam (the whole image when it is
     * empty). A still image always finishes; a video frame finishes only when a document was read.
     */
    private static String recognize(Frame[] frames, JSONObject input, boolean video) throws JSONException {
        JSONObject image = input.optJSONObject("imageInputParam");
        JSONObject params = input.optJSONObject("processParam");
        if (image == null) image = new JSONObject();
        if (params == null) params = new JSONObject();
        String scenario = params.optString("scenario");
        JSONArray containers = new JSONArray();
        JSONObject answer = new JSONObject().put("ContainerList", new JSONObject().put("List", containers));
        Frame frame = frames[0];
        int left = 0, top = 0, right = frame.width, bottom = frame.height;
        if (image.optInt("frameRight") > image.optInt("frameLeft") && image.optInt("frameBottom") > image.optInt("frameTop")) {
            left = Math.max(0, image.optInt("frameLeft"));
            top = Math.max(0, image.optInt("frameTop"));
            right = Math.min(frame.width, image.optInt("frameRight"));
            bottom = Math.min(frame.height, image.optInt("frameBottom"));
        }
        if ("Capture".equals(scenario)) {
            lastImage = frame.crop(left, top, right, bottom, pageIndex);
            return answer.put("ProcessingFinished", 1).toString();
        }
        Result result = null;
        for (int i = 0; i < frames.length && result == null; i++) {
            if (frames[i].light == UV) continue;
            result = frames[i].decode(left, top, right, bottom);
            if (result != null) frame = frames[i];
        }
        lastImage = null;
        if (result == null) {
            return answer.put("ProcessingFinished", video ? 0 : 1).toString();
        }
        Region region = new Region(result, left, top, (right - left) * (bottom - top));
        JSONObject position = region.toJson();
        containers.put(container(62, frame).put("BarcodePosition", position));
        containers.put(container(85, frame).put("DocumentPosition", position));
        lastImage = frame.crop(region.left, region.top, region.right, region.bottom, pageIndex);
        if (!"Locate".equals(scenario)) {
            JSONObject quality = Quality.check(frame, region);
            containers.put(container(30, frame).put("ImageQualityCheckList", quality));
            // A video frame is read only when the document fills half the frame, lies straight
            // within 5 degrees and passes the quality checks; otherwise the camera is to go on.
            if (video && (quality.getInt("result") == 0 || region.area < 50 || Math.abs(region.angle) > 5)) {
                lastImage = null;
                return answer.put("ProcessingFinished", 0).toString();
            }
            if (video && params.optBoolean("uvTorchPresent")) {
                // With the torch ready, the engine asks for white and UV images of the document.
                return answer.put("ProcessingFinished", 0).put("lightType", new JSONArray().put(6).put(UV)).toString();
            }
            if (frames.length > 1) {
                containers.put(container(20, frame).put("AuthenticityCheckList", uvDullPaper(frames, region)));
            }
            containers.put(container(5, frame).put("DocBarCodeInfo", barcode(result)));
            List<Mrz.Field> fields = Mrz.read(result.getText(), params.optString("dateFormat", "DD.MM.YYYY"));
            if (fields != null) {
                containers.put(container(15, frame).put("ListVerifiedFields", textFields(fields, params.optJSONArray("fieldTypesFilter"))));
                JSONObject document = Database.find(fields);
                if (document != null) {
                    containers.put(container(9, frame).put("OneCandidate", Database.candidate(document)));
                    if (params.optBoolean("multipageProcessing")) {
                        answer.put("morePagesAvailable", pageIndex + 1 < document.optInt("pages", 1) ? 1 : 0);
                    }
                }
            }
        }
        return answer.put("ProcessingFinished", 1).toString();
    }

    /**
     * UV dull paper check: document paper doesn't glow under UV, so the found region must be at
     * most half as bright in every UV image as in the white one.
     */
    private static JSONObject uvDullPaper(Frame[] frames, Region region) throws JSONException {
        double white = 0;
        int result = 1;
        for (Frame frame : frames) if (frame.light != UV) white = Math.max(white, mean(frame, region));
        for (Frame frame : frames) if (frame.light == UV && mean(frame, region) > white / 2) result = 0;
        JSONObject rect = new JSONObject().put("left", region.left).put("top", region.top).put("right", region.right).put("bottom", region.bottom);
        JSONObject element = new JSONObject().put("ElementType", 1).put("ElementResult", result).put("ElementRect", rect);
        return new JSONObject().put("List", new JSONArray().put(new JSONObject().put("Type", 1).put("Result", result).put("List", new JSONArray().put(element))));
    }

    private static double mean(Frame frame, Region region) {
        long sum = 0, count = 0;
        for (int y = region.top; y < region.bottom && y < frame.height; y++) {
            for (int x = region.left; x < region.right && x < frame.width; x++, count++) sum += frame.lum(x, y);
        }
        return count == 0 ? 0 : (double) sum / count;
    }

    private static JSONObject container(int type, Frame frame) throws JSONException {
        return new JSONObject().put("result_type", type).put("light", frame.light).put("page_idx", pageIndex);
    }

    private static JSONObject textFields(List<Mrz.Field> fields, JSONArray filter) throws JSONException {
        JSONArray maps = new JSONArray();
        for (Mrz.Field field : fields) {
            if (filter != null && !listed(filter, field.type)) continue;
            JSONArray matrix = new JSONArray().put(field.validity);
            for (int i = 1; i < 10; i++) matrix.put(0);
            maps.put(new JSONObject().put("wFieldType", field.type).put("wLCID", 0)
                    .put("Field_MRZ", field.value).put("Matrix", matrix));
        }
        return new JSONObject().put("pFieldMaps", maps);
    }

    private static boolean listed(JSONArray types, int type) {
        for (int i = 0; i < types.length(); i++) if (types.optInt(i) == type) return true;
        return false;
    }

    private static JSONObject barcode(Result result) throws JSONException {
        JSONObject field = new JSONObject().put("bcCodeResult", 0)
                .put("bcDataModule", new JSONArray().put(new JSONObject()
                        .put("mData", Base64.encodeToString(result.getText().getBytes(), Base64.NO_WRAP))));
        BarcodeFormat format = result.getBarcodeFormat();
        if (format == BarcodeFormat.PDF_417) {
            field.put("bcType_DECODE", 5);
            Object errorLevel = result.getResultMetadata() == null ? null : result.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
            field.put("bcPDF417INFO", new JSONObject().put("bcErrorLevel", errorLevel == null ? 0 : Integer.parseInt(errorLevel.toString())));
        } else {
            field.put("bcType_DECODE", format == BarcodeFormat.QR_CODE ? 14 : format == BarcodeFormat.AZTEC ? 15 : format == BarcodeFormat.DATA_MATRIX ? 16 : 0);
        }
        return new JSONObject().put("pArrayFields", new JSONArray().put(field));
    }

    static String rootFilePath() {
        return NativeWrapper.getNativeWrapper().rootFilePath;
    }
}
