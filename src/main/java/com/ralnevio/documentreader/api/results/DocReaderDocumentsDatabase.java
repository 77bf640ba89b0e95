/*
 * Describes a documents database: country and document counts, export date, version, id and
 * description, parsed from a JSON object.
 */
package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class DocReaderDocumentsDatabase {
    public int countriesNumber;

    public int documentsNumber;

    public String date;

    public String version;

    public String databaseID;

    public String   databaseDescription;

    public DocReaderDocumentsDatabase() {    }

    /**
     * Null, empty or unparsable text yields null; parse errors are logged, not thrown.
     */
    public static DocReaderDocumentsDatabase fromJson(String json) {
        DocReaderDocumentsDatabase res = null;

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
     * Every key is optional: missing counts become 0 and missing strings become empty. The JSON
     * keys differ from the field names, so description fills databaseDescription, export_date
     * fills date and id fills databaseID.
     */
    public static DocReaderDocumentsDatabase fromJson(JSONObject root) {
        DocReaderDocumentsDatabase ptr = null;

        if (root != null) {
            DocReaderDocumentsDatabase res = new DocReaderDocumentsDatabase();

            res.countriesNumber = root.optInt("countriesNumber");
            res.documentsNumber = root.optInt("documentsNumber");

            res.databaseDescription = root.optString("description");
            res.date = root.optString("export_date");
            res.version = root.optString("version");
            res.databaseID = root.optString("id");

            ptr = res;
        }

        return ptr;
    }
}
