/*
 * Holds the low-level properties of the contactless chip as read from JSON, one field per key.
 * Every field is read with an opt getter, so missing keys leave defaults: 0 for numbers, false for
 * the two flags and an empty string for text values.
 */
package com.ralnevio.documentreader.api.results.rfid;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class CardProperties {


    public int aTQA;
    public String aTQB;
    public String aTR;
    public String baudrate1;
    public String baudrate2;
    public int bitRateR;
    public int bitRateS;
    public int chipTypeA;
    public int mifareMemory;
    public int rfidType;
    public int sAK;
    public boolean support4;
    public boolean supportMifare;
    public String uID;

    /**
     * Create {@link CardProperties CardProperties} object from json String
     *
     * @param json to convert
     * @return {@link CardProperties CardProperties} object or null
     */
    public static CardProperties fromJson(String json) {
        // Null or empty input returns null without parsing, and malformed JSON is logged and also
        // returns null.
        if (json != null && !json.isEmpty()) {
            CardProperties result = null;
            try {
                result = fromJson(new JSONObject(json));
            } catch (Exception e) {
                RegulaLog.d(e);
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Create {@link CardProperties CardProperties} object from JSONObject
     *
     * @param jsonObject to convert
     * @return {@link CardProperties CardProperties} object or null
     */
    public static CardProperties fromJson(JSONObject jsonObject) {

        if (jsonObject != null) {

            CardProperties cardProperties = new CardProperties();

            // Key names differ from field names, such as ATQ_A for aTQA and RFID_Type for
            // rfidType, so a misspelled or renamed key silently falls back to a default instead of
            // raising an error.
            cardProperties.aTQA = jsonObject.optInt("ATQ_A");
            cardProperties.aTQB = jsonObject.optString("ATQ_B");
            cardProperties.aTR = jsonObject.optString("ATR");
            cardProperties.baudrate1 = jsonObject.optString("Baudrate1");
            cardProperties.baudrate2 = jsonObject.optString("Baudrate2");
            cardProperties.bitRateR = jsonObject.optInt("BitRateR");
            cardProperties.bitRateS = jsonObject.optInt("BitRateS");
            cardProperties.chipTypeA = jsonObject.optInt("ChipType_A");
            cardProperties.mifareMemory = jsonObject.optInt("MifareMemory");
            cardProperties.rfidType = jsonObject.optInt("RFID_Type");
            cardProperties.sAK = jsonObject.optInt("SAK");
            // optBoolean also accepts the strings "true" and "false" in any letter case; any other
            // value gives false.
            cardProperties.support4 = jsonObject.optBoolean("Support_4");
            cardProperties.supportMifare = jsonObject.optBoolean("Support_Mifare");
            cardProperties.uID = jsonObject.optString("UID");

            return cardProperties;
        }
        return null;
    }

}
