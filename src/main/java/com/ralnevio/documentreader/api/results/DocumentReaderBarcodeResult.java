/*
 * Collects the barcode fields of one page from a JSON container holding pArrayFields and page_idx.
 */
package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentReaderBarcodeResult {
    public ArrayList<DocumentReaderBarcodeField> fields = new ArrayList<DocumentReaderBarcodeField>();

    public static DocumentReaderBarcodeResult fromJson(String json) {
        DocumentReaderBarcodeResult res = null;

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
     * A missing pArrayFields array, or any exception while parsing entries, discards the whole
     * result and returns null rather than a partial list.
     */
    public static DocumentReaderBarcodeResult fromJson(JSONObject root) {
        DocumentReaderBarcodeResult res = null;

        if (root != null)
            try {
                res = new DocumentReaderBarcodeResult();

                ArrayList<DocumentReaderBarcodeField> fields = new ArrayList<DocumentReaderBarcodeField>();

                JSONArray pArrayFields = root.getJSONArray("pArrayFields");

                for (int index = 0; index < pArrayFields.length(); index++) {
                    JSONObject ptr = pArrayFields.getJSONObject(index);

                    if (ptr != null) {
                        DocumentReaderBarcodeField entry = DocumentReaderBarcodeField.fromJson(ptr);

                        if (entry != null) {
                            // page_idx is read from the container, not the entry, so every field
                            // from one container gets the same page. Example: page_idx 1 with
                            // three entries gives three fields all with pageIndex 1.
                            entry.pageIndex = root.optInt("page_idx");

                            fields.add(entry);
                        }
                    }

                }

                // Replaces the list created by the field initializer, so entries skipped as null
                // leave no gaps.
                res.fields = fields;
            } catch (Exception ex) {
                res = null;
                RegulaLog.d(ex);
            }

        return res;
    }
}
