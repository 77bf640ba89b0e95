/*
 * Parses a text result: a status plus a list of DocumentReaderTextField built one by one through
 * DocumentReaderTextField.fromJson(JSONObject). The string overload returns null for null or empty
 * input, and also for unparsable text after logging it.
 */
package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentReaderTextResult {
    public int status = 0;
    public ArrayList<DocumentReaderTextField> fields = new ArrayList<>();

    public static DocumentReaderTextResult fromJson(String json) {
        if (json == null || json.isEmpty()) return null;
        try {
            return DocumentReaderTextResult.fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    public static DocumentReaderTextResult fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;

        DocumentReaderTextResult textResult = new DocumentReaderTextResult();
        textResult.status = jsonObject.optInt("status", 0);
        JSONArray fieldsJson = jsonObject.optJSONArray("fields");
        if (fieldsJson != null) {
            for (int i = 0; i < fieldsJson.length(); i++) {
                // optJSONObject gives null for a non-object entry and the field parser returns
                // null for that, so the check below drops it. The list keeps JSON order minus such
                // entries.
                DocumentReaderTextField field = DocumentReaderTextField.fromJson(fieldsJson.optJSONObject(i));
                if (field != null) textResult.fields.add(field);
            }
        }

        return textResult;
    }
}
