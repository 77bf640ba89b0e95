/*
 * Turns a JSON scenario description into a DocumentReaderScenarioFull with public fields. fromJson
 * is the only code that fills them, and the class keeps no other state.
 */
package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class DocumentReaderScenarioFull {
    public String description;
    public int multiPageOff;
    public String name;
    public String caption;
    public int frameOrientation;
    public double frameKWHLandscape;
    public double frameKWHPortrait;
    public boolean uvTorch;


    /**
     * Input that does not parse as a JSON object lands in the catch, is logged, and yields null.
     * Missing keys give an empty string, 0, NaN for the two doubles, or false.
     */
    public static DocumentReaderScenarioFull fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            DocumentReaderScenarioFull scenario = new DocumentReaderScenarioFull();
            // The description is read from the key "desc", not "description", and the torch flag
            // is read from "UVTorch".
            scenario.description = jsonObject.optString("desc");
            scenario.multiPageOff = jsonObject.optInt("multiPageOff");
            scenario.name = jsonObject.optString("name");
            scenario.caption = jsonObject.optString("caption");
            scenario.frameOrientation = jsonObject.optInt("frameOrientation");
            scenario.frameKWHLandscape = jsonObject.optDouble("frameKWHLandscape");
            scenario.frameKWHPortrait = jsonObject.optDouble("frameKWHPortrait");
            scenario.uvTorch = jsonObject.optBoolean("UVTorch");


            return scenario;
        } catch (Exception e) {
            RegulaLog.d(e);
            return null;
        }
    }

}
