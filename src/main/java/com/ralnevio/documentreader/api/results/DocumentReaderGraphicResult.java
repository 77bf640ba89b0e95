/*
 * Wraps a list of graphic fields; its JSON conversion neither writes nor reads that list.
 */
package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class DocumentReaderGraphicResult {
    public ArrayList<DocumentReaderGraphicField> fields;

    public DocumentReaderGraphicResult() {
        this.fields = new ArrayList<DocumentReaderGraphicField>();
    }

    /**
     * Always produces an empty JSON object, whatever fields holds.
     */
    public String toJson() {
        String res = "";

        try {
            JSONObject root = new JSONObject();
            res = root.toString();
        } catch (Exception ex) {
            RegulaLog.d(ex);
        }

        return res;
    }

    /**
     * Parsing only checks that the text is a JSON object: a successful parse returns an empty
     * field list, and null or unparsable text gives null.
     */
    public static DocumentReaderGraphicResult fromJson(String json) {
        DocumentReaderGraphicResult res = null;

        try {
            JSONObject root = new JSONObject(json);
            res = new DocumentReaderGraphicResult();
        } catch (Exception ex) {
            RegulaLog.d(ex);
        }

        return res;
    }
}
