/*
 * Holds one shared set of document-processing options and converts them to and from JSON. The
 * private constructor takes its defaults from the device locale. toJSONObject writes only the
 * options that are set, getCoreJson reuses it and drops the capture button scenario, and fromJson
 * reads the same keys back into the instance. Logging changes go through setLogs, which also
 * updates the global log flag and DocumentReader's core logging, so constructing the instance or
 * calling fromJson touches both.
 */
package com.ralnevio.documentreader.api.params;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.DocumentReader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcessParam {

    private static ProcessParam instance;

    /**
     * Backs the "log" key; change it only through setLogs so the two other logging switches stay
     * in step.
     */
    private boolean logEnable;

    public String scenario;
    public boolean multipageProcessing;
    public boolean disableFocusingCheck;

    public boolean debugSaveImages;
    public boolean debugSaveLogs;
    public boolean debugSaveCroppedImages;
    public int[] documentIDList;

    public boolean logs;

    public String sessionLogFolder;

    public String dateFormat;
    public String[] doBarcodes;

    public int measureSystem;
    public int[] fieldTypesFilter;
    public String captureButtonScenario;

    public boolean returnUncroppedImage;

    public boolean uvTorchEnabled;

    public JSONObject customParams;

    /**
     * Returns the single shared instance, creating it on first use; that first construction also
     * reaches DocumentReader.Instance through setLogs.
     */
    public static ProcessParam Instance() {
        if(instance == null) {
            instance = new ProcessParam();
        }
        return instance;
    }

    private ProcessParam() {
        this.scenario = "";
        setLogs(false); // turn off verbosity
        this.debugSaveImages = false;
        this.debugSaveLogs = false;
        this.multipageProcessing = false;
        // Takes the locale's short date pattern and upper-cases it; for example, a US locale's
        // M/d/yy becomes M/D/YY.
        this.dateFormat=((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())).toLocalizedPattern().toUpperCase();
        String country = Locale.getDefault().getCountry();
        // imperial system for US, Liberia and Myanmar, metric otherwise
        if (("US".equals(country))
                || ("LR".equals(country))
                || ("MM".equals(country))) {
            this.measureSystem = 1;
        } else {
            this.measureSystem = 0;
        }
        this.disableFocusingCheck = false;
    }

    /**
     * Returns the same content as toJson without the captureButtonScenario key.
     */
    public String getCoreJson() {
        JSONObject json = toJSONObject();
        if(json.has("captureButtonScenario"))
            json.remove("captureButtonScenario");
        return json.toString();
    }

    /**
     * Booleans are written only when true and arrays only when non-empty, so a default instance
     * yields just scenario, measureSystem and dateFormat. If a put throws, the exception is logged
     * and the keys added so far are returned.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("scenario", this.scenario);
            json.put("measureSystem", this.measureSystem);
            // The field uvTorchEnabled is written under the key uvTorchPresent, which fromJson
            // reads back.
            if (this.uvTorchEnabled) {
                json.put("uvTorchPresent", true);
            }
            if(logEnable){
                json.put("log", true);
            }
            if(debugSaveImages) {
                json.put("debugSaveImages", true);
            }
            if(debugSaveLogs) {
                json.put("debugSaveLogs", true);
            }
            if(multipageProcessing) {
                json.put("multipageProcessing", true);
            }
            if(this.dateFormat != null) {
                json.put("dateFormat", this.dateFormat);
            }
            if(debugSaveCroppedImages) {
                json.put("debugSaveCroppedImages", true);
            }
            if(sessionLogFolder != null) {
                json.put("sessionLogFolder", sessionLogFolder);
            }

            // The field documentIDList maps to the key documentIdList; an empty array is treated
            // like null, and no key is written.
            if(this.documentIDList != null && this.documentIDList.length > 0){
                JSONArray arrJson = new JSONArray();

                for (int id:this.documentIDList) {
                    arrJson.put(id);
                }

                json.put("documentIdList", arrJson);
            }

            if(this.doBarcodes != null && this.doBarcodes.length > 0){
                JSONArray arrJson = new JSONArray();

                for (String id:this.doBarcodes) {
                    arrJson.put(id);
                }

                json.put("doBarcodes", arrJson);
            }

            if(this.fieldTypesFilter != null && this.fieldTypesFilter.length > 0) {
                JSONArray arrJson = new JSONArray();

                for (int id : this.fieldTypesFilter) {
                    arrJson.put(id);
                }

                json.put("fieldTypesFilter", arrJson);
            }

            if (disableFocusingCheck) {
                json.put("disableFocusingCheck", true);
            }

            if(this.captureButtonScenario != null)
                json.put("captureButtonScenario", this.captureButtonScenario);
            if(returnUncroppedImage){
                json.put("returnUncroppedImage", true);
            }
            // customParams is stored as its JSON text, a string, not as a nested object.
            if (this.customParams != null) {
                json.put("customParams", this.customParams.toString());
            }
            return json;
        } catch (Exception e) {
            RegulaLog.d(e);
            return json;
        }
    }

    public String toJson(){
        JSONObject json = toJSONObject();

        return json.toString();
    }

    /**
     * Reads options from JSON text into this instance and returns it; null or empty text changes
     * nothing.
     */
    public ProcessParam fromJson(String jsonString) {
        if (jsonString == null || jsonString.isEmpty()) {
            return this;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            // Missing keys reset these fields: scenario becomes empty, booleans become false,
            // measureSystem falls back to 0 whatever the locale, and captureButtonScenario becomes
            // null. Input {} therefore also turns logging off.
            this.scenario = json.optString("scenario");
            setLogs(json.optBoolean("log"));
            this.debugSaveLogs = json.optBoolean("debugSaveLogs");
            this.debugSaveImages = json.optBoolean("debugSaveImages");
            this.debugSaveCroppedImages = json.optBoolean("debugSaveCroppedImages");
            this.multipageProcessing = json.optBoolean("multipageProcessing");
            this.disableFocusingCheck = json.optBoolean("disableFocusingCheck");
            this.uvTorchEnabled = json.optBoolean("uvTorchPresent");
            this.measureSystem = json.optInt("measureSystem", 0);
            this.captureButtonScenario = json.optString("captureButtonScenario", null);
            this.returnUncroppedImage = json.optBoolean("returnUncroppedImage");

            // dateFormat and sessionLogFolder are replaced only by non-empty values, so a missing
            // key keeps the current value rather than clearing it.
            String dateFormat = json.optString("dateFormat");
            if(dateFormat != null && !dateFormat.isEmpty()) {
                this.dateFormat = dateFormat;
            }

            String sessionLogFolder = json.optString("sessionLogFolder");
            if(sessionLogFolder != null && !sessionLogFolder.isEmpty()) {
                this.sessionLogFolder = sessionLogFolder;
            }

            // Each list is replaced only when its key holds a non-empty array; otherwise the
            // previous list is kept. If an element cannot be read as an int, getInt throws, the
            // new, partly filled array stays assigned, and the remaining lists are skipped.
            JSONArray arrJson = json.optJSONArray("documentIdList");
            if(arrJson != null && arrJson.length() > 0) {
                this.documentIDList = new int[arrJson.length()];

                for (int i = 0; i < arrJson.length(); i++) {
                    this.documentIDList[i] = arrJson.getInt(i);
                }
            }

            arrJson = json.optJSONArray("doBarcodes");
            if(arrJson != null && arrJson.length() > 0) {
                this.doBarcodes = new String[arrJson.length()];

                for (int i = 0; i < arrJson.length(); i++) {
                    this.doBarcodes[i] = arrJson.getString(i);
                }
            }

            arrJson = json.optJSONArray("fieldTypesFilter");
            if(arrJson != null && arrJson.length() > 0) {
                this.fieldTypesFilter = new int[arrJson.length()];

                for (int i = 0; i < arrJson.length(); i++){
                    this.fieldTypesFilter[i] = arrJson.getInt(i);
                }
            }
        } catch (Exception e) {
            // A parse failure at the start leaves every field unchanged; a later failure keeps the
            // fields already set before it.
            RegulaLog.d(e);
        }
        return this;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    /**
     * Updates this flag, the static RegulaLog.isEnableLog switch and DocumentReader's core logging
     * in one call, so the three stay in step.
     */
    public void setLogs(boolean logs) {
        this.logEnable = logs;
        RegulaLog.isEnableLog = this.logEnable;
        DocumentReader.Instance().setEnableCoreLogs(logs);
    }

}
