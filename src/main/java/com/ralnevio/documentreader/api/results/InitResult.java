/*
 * Parses a set of boolean capability flags, one per key such as ocr, mrz or rfid, from a JSON
 * object. The string overload returns null for null or empty input, and also for text that is not
 * a JSON object after logging it.
 */
package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class InitResult {
    public boolean ocr;
    public boolean authenticity;
    public boolean barcode;
    public boolean doctype;
    public boolean imageQA;
    public boolean locate;
    public boolean mrz;
    public boolean rfid;

    public static InitResult fromJson(String json) {
        if (json == null || json.isEmpty()) return null;
        try {
            return InitResult.fromJson(new JSONObject(json));
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

    public static InitResult fromJson(JSONObject jsonObject){
        if (jsonObject == null) return null;

        InitResult initResult = new InitResult();
        // optBoolean yields false for a missing key, so an empty object {} gives every flag false.
        initResult.ocr = jsonObject.optBoolean("ocr");
        initResult.authenticity = jsonObject.optBoolean("authenticity");
        initResult.barcode = jsonObject.optBoolean("barcode");
        initResult.doctype = jsonObject.optBoolean("doctype");
        initResult.imageQA = jsonObject.optBoolean("imageQA");
        initResult.locate = jsonObject.optBoolean("locate");
        initResult.mrz = jsonObject.optBoolean("mrz");
        initResult.rfid = jsonObject.optBoolean("rfid");

        return initResult;
    }
}
