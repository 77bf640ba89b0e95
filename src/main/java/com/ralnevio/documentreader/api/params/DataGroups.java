/*
 * Holds sixteen on/off flags, DG1 through DG16, and converts them to and from a JSON object with
 * matching keys. Three static accessors each create their own instance on first call and return
 * that same object afterwards, so changes made through one accessor persist for its later callers
 * but do not affect the other two. Every new instance starts with all flags true. toJson reads the
 * flags through the getters, and fromJson writes them through the setters and returns the same
 * instance for chaining.
 */
package com.ralnevio.documentreader.api.params;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class DataGroups {

    /**
     * Lazily created shared instances, one per accessor below; each stays null until its accessor
     * is first called.
     */
    private static DataGroups ePassportDataGroups;
    private static DataGroups eIDDataGroups;
    private static DataGroups eDLDataGroups;

    /**
     * Backing state for the getters and setters; these are the values toJson reads and fromJson
     * overwrites.
     */
    private boolean mDG1;
    private boolean mDG2;
    private boolean mDG3;
    private boolean mDG4;
    private boolean mDG5;
    private boolean mDG6;
    private boolean mDG7;
    private boolean mDG8;
    private boolean mDG9;
    private boolean mDG10;
    private boolean mDG11;
    private boolean mDG12;
    private boolean mDG13;
    private boolean mDG14;
    private boolean mDG15;
    private boolean mDG16;

    @Deprecated
    public boolean dG1;
    @Deprecated
    public boolean dG2;
    @Deprecated
    public boolean dG3;
    @Deprecated
    public boolean dG4;
    @Deprecated
    public boolean dG5;
    @Deprecated
    public boolean dG6;
    @Deprecated
    public boolean dG7;
    @Deprecated
    public boolean dG8;
    @Deprecated
    public boolean dG9;
    @Deprecated
    public boolean dG10;
    @Deprecated
    public boolean dG11;
    @Deprecated
    public boolean dG12;
    @Deprecated
    public boolean dG13;
    @Deprecated
    public boolean dG14;
    @Deprecated
    public boolean dG15;
    @Deprecated
    public boolean dG16;

    /**
     * Returns the shared instance for this accessor, building it with all sixteen flags true on
     * the first call; later calls return the same object, including any flags changed since.
     */
    public static DataGroups ePassportDataGroups() {
        if (ePassportDataGroups == null) {
            ePassportDataGroups = new DataGroups();
        }
        return ePassportDataGroups;
    }

    public static DataGroups eIDDataGroups() {
        if (eIDDataGroups == null) {
            eIDDataGroups = new DataGroups();
        }
        return eIDDataGroups;
    }

    public static DataGroups eDLDataGroups() {
        if (eDLDataGroups == null) {
            eDLDataGroups = new DataGroups();
        }
        return eDLDataGroups;
    }

    /**
     * Private, so instances come only from the three static accessors; every flag starts enabled.
     */
    private DataGroups() {
        setDG1(true);
        setDG2(true);
        setDG3(true);
        setDG4(true);
        setDG5(true);
        setDG6(true);
        setDG7(true);
        setDG8(true);
        setDG9(true);
        setDG10(true);
        setDG11(true);
        setDG12(true);
        setDG13(true);
        setDG14(true);
        setDG15(true);
        setDG16(true);
    }

    /**
     * Builds an object that maps keys DG1 to DG16 to the current flags, such as {"DG1":true, ...,
     * "DG16":true} for a fresh instance, and returns its text; if building fails, the exception is
     * logged and null is returned instead.
     */
    public String toJson(){
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("DG1", isDG1());
            jsonParam.put("DG2", isDG2());
            jsonParam.put("DG3", isDG3());
            jsonParam.put("DG4", isDG4());
            jsonParam.put("DG5", isDG5());
            jsonParam.put("DG6", isDG6());
            jsonParam.put("DG7", isDG7());
            jsonParam.put("DG8", isDG8());
            jsonParam.put("DG9", isDG9());
            jsonParam.put("DG10", isDG10());
            jsonParam.put("DG11", isDG11());
            jsonParam.put("DG12", isDG12());
            jsonParam.put("DG13", isDG13());
            jsonParam.put("DG14", isDG14());
            jsonParam.put("DG15", isDG15());
            jsonParam.put("DG16", isDG16());

            return jsonParam.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        // Reached only when the try block threw.
        return null;
    }

    /**
     * Overwrites all sixteen flags from the given JSON text and returns this instance.
     */
    public DataGroups fromJson(String jsonString) {
        // Null or empty input leaves every flag as it was.
        if (jsonString == null || jsonString.isEmpty()) {
            return this;
        }
        try {
            // If the text is not valid JSON, this constructor throws before any setter runs, so
            // all flags keep their previous values and only a log entry is written.
            JSONObject jsonParam = new JSONObject(jsonString);
            // optBoolean yields false for a missing key, so a key left out of the input turns that
            // flag off rather than keeping it; for example, input {"DG1":true} leaves DG1 on and
            // DG2 through DG16 off.
            setDG1(jsonParam.optBoolean("DG1"));
            setDG2(jsonParam.optBoolean("DG2"));
            setDG3(jsonParam.optBoolean("DG3"));
            setDG4(jsonParam.optBoolean("DG4"));
            setDG5(jsonParam.optBoolean("DG5"));
            setDG6(jsonParam.optBoolean("DG6"));
            setDG7(jsonParam.optBoolean("DG7"));
            setDG8(jsonParam.optBoolean("DG8"));
            setDG9(jsonParam.optBoolean("DG9"));
            setDG10(jsonParam.optBoolean("DG10"));
            setDG11(jsonParam.optBoolean("DG11"));
            setDG12(jsonParam.optBoolean("DG12"));
            setDG13(jsonParam.optBoolean("DG13"));
            setDG14(jsonParam.optBoolean("DG14"));
            setDG15(jsonParam.optBoolean("DG15"));
            setDG16(jsonParam.optBoolean("DG16"));

        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return this;
    }

    public boolean isDG1() {
        return mDG1;
    }

    public void setDG1(boolean dG1) {
        this.mDG1 = dG1;
    }

    public boolean isDG2() {
        return mDG2;
    }

    public void setDG2(boolean dG2) {
        this.mDG2 = dG2;
    }

    public boolean isDG3() {
        return mDG3;
    }

    public void setDG3(boolean dG3) {
        this.mDG3 = dG3;
    }

    public boolean isDG4() {
        return mDG4;
    }

    public void setDG4(boolean dG4) {
        this.mDG4 = dG4;
    }

    public boolean isDG5() {
        return mDG5;
    }

    public void setDG5(boolean dG5) {
        this.mDG5 = dG5;
    }

    public boolean isDG6() {
        return mDG6;
    }

    public void setDG6(boolean dG6) {
        this.mDG6 = dG6;
    }

    public boolean isDG7() {
        return mDG7;
    }

    public void setDG7(boolean dG7) {
        this.mDG7 = dG7;
    }

    public boolean isDG8() {
        return mDG8;
    }

    public void setDG8(boolean dG8) {
        this.mDG8 = dG8;
    }

    public boolean isDG9() {
        return mDG9;
    }

    public void setDG9(boolean dG9) {
        this.mDG9 = dG9;
    }

    public boolean isDG10() {
        return mDG10;
    }

    public void setDG10(boolean dG10) {
        this.mDG10 = dG10;
    }

    public boolean isDG11() {
        return mDG11;
    }

    public void setDG11(boolean dG11) {
        this.mDG11 = dG11;
    }

    public boolean isDG12() {
        return mDG12;
    }

    public void setDG12(boolean dG12) {
        this.mDG12 = dG12;
    }

    public boolean isDG13() {
        return mDG13;
    }

    public void setDG13(boolean dG13) {
        this.mDG13 = dG13;
    }

    public boolean isDG14() {
        return mDG14;
    }

    public void setDG14(boolean dG14) {
        this.mDG14 = dG14;
    }

    public boolean isDG15() {
        return mDG15;
    }

    public void setDG15(boolean dG15) {
        this.mDG15 = dG15;
    }

    public boolean isDG16() {
        return mDG16;
    }

    public void setDG16(boolean dG16) {
        this.mDG16 = dG16;
    }
}
