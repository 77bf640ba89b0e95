/*
 * Parses one decoded barcode entry: its type, result status, raw bytes from the first data module
 * and, for PDF417 codes, the error level, columns and rows.
 */
package com.ralnevio.documentreader.api.results;

import android.util.Base64;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.enums.BarcodeType;
import com.ralnevio.documentreader.api.enums.PDF417Info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentReaderBarcodeField {
    public int barcodeType;

    public byte[] data;

    public int status;

    public int pageIndex;

    /** Exists only if barcodeType is DT_PDF417. In other cases - null */
    public PDF417Info pdf417Info;

    public static DocumentReaderBarcodeField fromJson(String json) {
        DocumentReaderBarcodeField res = null;

        if (json != null && !json.isEmpty()) {
            try {
                JSONObject root = new JSONObject(json);
                res = fromJson(root);
            } catch (Exception ex) {
                res = null;
                RegulaLog.d(ex);
            }
        }

        return res;
    }

    /**
     * pageIndex is not read here; DocumentReaderBarcodeResult sets it from the container. A
     * missing bcPDF417INFO block or bcDataModule array is logged and leaves pdf417Info or data
     * null instead of failing the whole field.
     */
    public static DocumentReaderBarcodeField fromJson(JSONObject root) {
        DocumentReaderBarcodeField res = null;

        if (root != null) {
            res = new DocumentReaderBarcodeField();

            res.barcodeType = root.optInt("bcType_DECODE");
            res.status = root.optInt("bcCodeResult");

            // pdf417Info is built only when the decoded type equals BarcodeType.PDF417, so it is
            // null for every other type.
            if (res.barcodeType == BarcodeType.PDF417) {
                try {
                    JSONObject child = root.getJSONObject("bcPDF417INFO");

                    res.pdf417Info = new PDF417Info();

                    res.pdf417Info.errorLevel = child.optInt("bcErrorLevel");
                    res.pdf417Info.columns = child.optInt("bcColumn");
                    res.pdf417Info.rows = child.optInt("bcRow");
                } catch (JSONException e) {
                    RegulaLog.d(e);
                }
            }

            try {
                JSONArray dataModules = root.getJSONArray("bcDataModule");
                // Only the first data module is used; an empty array throws JSONException here,
                // which is caught below and leaves data null.
                JSONObject dataModule = dataModules.getJSONObject(0);

                String base64 = dataModule.optString("mData");
                // An invalid Base64 string throws IllegalArgumentException, which this catch does
                // not cover; it reaches the caller.
                res.data = Base64.decode(base64, Base64.NO_PADDING | Base64.NO_WRAP);
            } catch (JSONException e) {
                RegulaLog.d(e);
            }
        }

        return res;
    }
}
