/*
 * Parses one file entry of the chip reading result, including its raw content, reading status and
 * three integer lists keyed DocFields_Originals, DocFields_Graphics and DocFields_Text. Scalars
 * use opt getters and default to 0 or an empty string. The nested file data goes through
 * FileData.fromJson, and the four numeric arrays are copied through a sentinel filter. Each list
 * field starts as null and is replaced only when its key holds an array.
 */
package com.ralnevio.documentreader.api.results.rfid;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class File {

    /**
     * null means the DocFields_Text key was absent or not an array; an empty list means it was
     * present but empty.
     */
    public ArrayList<Integer> docFieldsText = null;
    public ArrayList<Integer> docFieldsOriginals = null;
    public ArrayList<Integer> docFieldsGraphics = null;
    public SecurityObjectCertificates certificates;
    public long pAStatus;
    public int readingTime;
    public long readingStatus;
    public int type;
    public String fileID;
    public FileData fileData;
    public ArrayList<Long> notifications = null;

    /**
     * Create {@link File File} object from json String
     *
     * @param json to convert
     * @return {@link File File} object or null
     */
    public static File fromJson(String json) {
        // Empty or null text returns null directly, and malformed text is logged and returns null.
        if (json != null && !json.isEmpty()) {
            File result = null;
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
     * Create {@link File File} object from JSONObject
     *
     * @param jsonObject to convert
     * @return {@link File File} object or null
     */
    public static File fromJson(JSONObject jsonObject) {

        if (jsonObject != null) {

            File file = new File();

            // FileData.fromJson returns null for a missing or non-object FileData value, so
            // fileData can be null.
            file.fileData = FileData.fromJson(jsonObject.optJSONObject("FileData"));
            file.fileID = jsonObject.optString("FileID");
            file.pAStatus = jsonObject.optLong("PA_Status");
            file.readingStatus = jsonObject.optLong("ReadingStatus");
            file.readingTime = jsonObject.optInt("ReadingTime");
            file.type = jsonObject.optInt("Type");

            JSONArray jsonDocFieldsOriginals = jsonObject.optJSONArray("DocFields_Originals");
            if (jsonDocFieldsOriginals != null) {
                file.docFieldsOriginals = new ArrayList<>();

                for (int n = 0; n < jsonDocFieldsOriginals.length(); n++) {
                    // Elements that are missing or not numeric come back as -100500 and are
                    // skipped, as is a value that really equals -100500. For [1, "b", 3],
                    // docFieldsOriginals becomes [1, 3]. The graphics and text arrays below follow
                    // the same rule.
                    int docFieldsOriginals = jsonDocFieldsOriginals.optInt(n, -100500);
                    if (docFieldsOriginals != -100500) file.docFieldsOriginals.add(docFieldsOriginals);
                }
            }

            JSONArray jsonDocFieldsGraphics = jsonObject.optJSONArray("DocFields_Graphics");
            if (jsonDocFieldsGraphics != null) {
                file.docFieldsGraphics = new ArrayList<>();

                for (int n = 0; n < jsonDocFieldsGraphics.length(); n++) {
                    int docFieldsGraphics = jsonDocFieldsGraphics.optInt(n, -100500);
                    if (docFieldsGraphics != -100500) file.docFieldsGraphics.add(docFieldsGraphics);
                }
            }

            JSONArray jsonDocFieldsText = jsonObject.optJSONArray("DocFields_Text");
            if (jsonDocFieldsText != null) {
                file.docFieldsText = new ArrayList<>();

                for (int n = 0; n < jsonDocFieldsText.length(); n++) {
                    int docFieldsText = jsonDocFieldsText.optInt(n, -100500);
                    if (docFieldsText != -100500) file.docFieldsText.add(docFieldsText);
                }
            }

            JSONArray jsonNotifications = jsonObject.optJSONArray("Notifications");
            if (jsonNotifications != null) {
                file.notifications = new ArrayList<>();

                for (int n = 0; n < jsonNotifications.length(); n++) {
                    // The same filter applies here to longs, with the int sentinel widened to
                    // -100500L.
                    long notification = jsonNotifications.optLong(n, -100500);
                    if (notification != -100500) file.notifications.add(notification);
                }
            }

            JSONObject securityObjectCertificates = jsonObject.optJSONObject("SecurityObject_Certificates");

            // certificates stays null when the key is missing or not an object, because the parser
            // is called only with a non-null object.
            if (securityObjectCertificates != null)
                file.certificates = SecurityObjectCertificates.fromJson(securityObjectCertificates);

            return file;
        }
        return null;
    }

}
