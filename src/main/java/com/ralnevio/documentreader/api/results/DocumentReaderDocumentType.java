/*
 * Parses a recognised document type: its ID and name, plus the FDSIDList block giving type, MRZ
 * flag, country, year, format, ICAO code, description and the list of FDSID integers.
 */
package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentReaderDocumentType {
    /** Document ID */
    public int documentID;

    public int[] FDSID;

    public String name;

    public int dType;

    public boolean dMRZ;

    public String dCountryName;

    public String dYear;

    public int dFormat;

    public String ICAOCode;

    public String dDescription;

    public int pageIndex;

    public static DocumentReaderDocumentType fromJson(String json) {
        DocumentReaderDocumentType res = null;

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
     * Without an FDSIDList object only documentID and name are set; pageIndex also stays 0,
     * because it is read inside that block.
     */
    public static DocumentReaderDocumentType fromJson(JSONObject root) {
        DocumentReaderDocumentType res = null;

        if (root != null)
            try {
                res = new DocumentReaderDocumentType();

                res.documentID = root.optInt("ID");
                res.name = root.optString("DocumentName");

                JSONObject fdsid = root.optJSONObject("FDSIDList");

                if (fdsid != null) {
                    res.dType = fdsid.optInt("dType");
                    res.dMRZ = fdsid.optBoolean("dMRZ");
                    res.dCountryName = fdsid.optString("dCountryName");
                    res.dYear = fdsid.optString("dYear");
                    res.dFormat = fdsid.optInt("dFormat");
                    res.ICAOCode = fdsid.optString("ICAOCode");
                    // Unlike the other string fields, which default to empty, a missing
                    // dDescription gives null.
                    res.dDescription = fdsid.optString("dDescription", null);
                    res.pageIndex = root.optInt("page_idx");

                    JSONArray fdsidList = fdsid.optJSONArray("List");
                    // FDSID stays null when List is missing or empty; non-numeric entries become 0
                    // through optInt.
                    if (fdsidList != null && fdsidList.length() > 0) {
                        res.FDSID = new int[fdsidList.length()];

                        for (int i = 0; i < fdsidList.length(); i++)
                            res.FDSID[i] = fdsidList.optInt(i);
                    }

                }
            } catch (Exception ex) {
                res = null;
                RegulaLog.d(ex);
            }

        return res;
    }
}
