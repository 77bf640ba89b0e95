/*
 * Converts one application entry of the chip reading result from JSON. Scalar fields are read with
 * opt getters and the file list goes through File.fromJson. Missing string keys become empty
 * strings and missing numbers 0, and a null argument gives a null result.
 */
package com.ralnevio.documentreader.api.results.rfid;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Application {

    public String applicationID;
    public String dataHashAlgorithm;
    public ArrayList<File> files;
    public int status;
    public int type;
    public String unicodeVersion;
    public String version;

    /**
     * Create {@link Application Application} object from json String
     *
     * @param json to convert
     * @return {@link Application Application} object or null
     */
    public static Application fromJson(String json) {
        // Text is checked for null and emptiness first; a parse failure is logged and null is
        // returned.
        if (json != null && !json.isEmpty()) {
            Application result = null;
            try {
                result = fromJson(new JSONObject(json));
            } catch (Exception e) {
                RegulaLog.d(e);
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Create {@link Application Application} object from JSONObject
     *
     * @param jsonObject to convert
     * @return {@link Application Application} object or null
     */
    public static Application fromJson(JSONObject jsonObject) {

        if (jsonObject != null) {

            Application application = new Application();

            application.applicationID = jsonObject.optString("ApplicationID");
            application.dataHashAlgorithm = jsonObject.optString("DataHashAlgorithm");
            application.status = jsonObject.optInt("Status");
            application.type = jsonObject.optInt("Type");
            application.unicodeVersion = jsonObject.optString("UnicodeVersion");
            application.version = jsonObject.optString("Version");

            JSONArray jsonFiles = jsonObject.optJSONArray("Files");

            if (jsonFiles != null) {
                application.files = new ArrayList<>();

                // Entries that aren't JSON objects reach File.fromJson as null and come back null,
                // so this list can hold null elements; files itself stays null when Files is
                // absent.
                for (int n = 0; n < jsonFiles.length(); n++)
                    application.files.add(File.fromJson(jsonFiles.optJSONObject(n)));
            }

            return application;
        }
        return null;
    }

}
