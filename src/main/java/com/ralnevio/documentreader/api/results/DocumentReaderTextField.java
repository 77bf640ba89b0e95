/*
 * Holds one recognized text field and its candidate values parsed from JSON, and picks a preferred
 * candidate by source type. The string fromJson parses the text and hands it to the JSONObject
 * overload, which builds each entry through DocumentReaderValue.fromJson. value() then reads the
 * filled list.
 */
package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentReaderTextField {

    public String fieldName;
    public int fieldType = 0;
    public int lcid = 0;
    public ArrayList<DocumentReaderValue> values = new ArrayList<>();
    public int status = 0;


    /**
     * Priority by sourceType is 3 first and returned at once, then 102, then 18, then 17. Other
     * types are ignored, and null is returned if none match. Within one type the later entry wins.
     * For example, types [17, 18, 102, 18] give the 102 entry, and [17, 18] give the 18.
     */
    public DocumentReaderValue value() {
        DocumentReaderValue result = null;
        for (DocumentReaderValue value : values) {
            if (value.sourceType == 3) return value;
            else if (value.sourceType == 102) result = value;
            else if (value.sourceType == 18) {
                if (result == null || result.sourceType != 102) result = value;
            }
            else if (value.sourceType == 17) {
                if (result == null || (result.sourceType != 102 && result.sourceType != 18)) result = value;
            }
        }

        return result;
    }

    public static DocumentReaderTextField fromJson (String json) {
        if (json == null || json.isEmpty()) return null;
        try {
            return DocumentReaderTextField.fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    public static DocumentReaderTextField fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;

        DocumentReaderTextField textField = new DocumentReaderTextField();
        textField.fieldName = jsonObject.optString("fieldName");
        textField.fieldType = jsonObject.optInt("fieldType");
        textField.lcid = jsonObject.optInt("lcid", 0);
        textField.status = jsonObject.optInt("status", 0);
        textField.values = new ArrayList<>();

        JSONArray valuesJson = jsonObject.optJSONArray("values");
        if (valuesJson != null) {
            for (int i = 0; i < valuesJson.length(); i++) {
                try {
                    // A non-object entry makes getJSONObject throw. The per-entry catch logs it
                    // and moves on, so later entries are still parsed.
                    JSONObject valueObj = valuesJson.getJSONObject(i);
                    if (valueObj == null) continue;
                    DocumentReaderValue value = DocumentReaderValue.fromJson(valueObj);
                    if (value != null) textField.values.add(value);
                } catch (JSONException e) {
                    RegulaLog.d(e);
                }
            }
        }

        return textField;
    }
}
