/*
 * Serializes the RFID settings to JSON for the core. toJson nests the data-group settings of three
 * document kinds under fixed keys.
 */
package com.ralnevio.documentreader.api.params;

import com.ralnevio.documentreader.api.utils.Common;

import org.json.JSONObject;

/**
 * Process-wide RFID reading settings shared through Instance(): the data groups to read for each
 * kind of document.
 */
public class RfidScenario {

    private static RfidScenario instance;

    public static RfidScenario Instance() {
        if (instance == null) {
            instance = new RfidScenario();
        }
        return instance;
    }

    /**
     * Private, so Instance() is the only way to obtain one.
     */
    private RfidScenario() {
    }

    /**
     * Builds a fresh object on each call, so the text reflects the DataGroups settings at the time
     * of the call.
     */
    public String toJson() {
        JSONObject jsonParam = new JSONObject();
        Common.safePutKeyValue(jsonParam, "ePassportDataGroups", DataGroups.ePassportDataGroups().toJson());
        Common.safePutKeyValue(jsonParam, "eIDDataGroups", DataGroups.eIDDataGroups().toJson());
        Common.safePutKeyValue(jsonParam, "eDLDataGroups", DataGroups.eDLDataGroups().toJson());
        return jsonParam.toString();
    }
}
