package com.ralnevio.documentreader.api.results.rfid;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

/**
 * File contents with length, status and type.
 */
public class FileData {

    public String data;
    public int length;
    public long status;
    public int type;

    /**
     * Create {@link FileData FileData} object from json String
     *
     * @param json to convert
     * @return {@link FileData FileData} object or null
     */
    public static FileData fromJson(String json) {
        // Null or empty text returns null. Parse exceptions are logged and yield null.
        if (json != null && !json.isEmpty()) {
            FileData result = null;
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
     * Create {@link FileData FileData} object from JSONObject
     *
     * @param jsonObject to convert
     * @return {@link FileData FileData} object or null
     */
    public static FileData fromJson(JSONObject jsonObject) {

        if (jsonObject != null) {

            FileData fileData = new FileData();

            // Every key is optional. Data defaults to "" and the numbers default to 0. Length is
            // not checked against data.
            fileData.data = jsonObject.optString("Data");
            fileData.length = jsonObject.optInt("Length");
            fileData.status = jsonObject.optLong("Status");
            fileData.type = jsonObject.optInt("Type");

            return fileData;
        }
        return null;
    }

}
