/*
 * Bundles API, core and core-mode version strings with the documents database description, built
 * from a JSON object.
 */
package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class DocReaderVersion {
    /** API version */
    public final String api;

    /** Core version */
    public final String core;

    /** Core work mode */
    public final String coreMode;

    /**
     * An information about documents database
     */
    public final DocReaderDocumentsDatabase  database;

    private DocReaderVersion(String apiV, String coreV, String mode, DocReaderDocumentsDatabase  db) {
        api = apiV;
        core = coreV;
        coreMode = mode;
        database = db;
    }

    public static DocReaderVersion fromJson(String json) {
        DocReaderVersion res = null;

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
     * Only core version and mode come from the JSON; api is the fixed literal passed below.
     * DocList is fetched with optString, which returns a nested object's JSON text, and is parsed
     * again; when DocList is missing the empty string makes database null.
     */
    public static DocReaderVersion fromJson(JSONObject root) {
        DocReaderVersion res = null;

        if (root != null) {
            String mode = root.optString("CoreMode");
            String coreV = root.optString("CoreVersion");

            DocReaderDocumentsDatabase db = DocReaderDocumentsDatabase.fromJson(root.optString("DocList"));

            res = new DocReaderVersion("5.0.812", coreV, mode, db);
        }

        return res;
    }
}
