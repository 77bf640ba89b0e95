/*
 * Turns raw per-result JSON from the reader into the SDK's result objects and into a normalized
 * text-field JSON. parseOcrLexicalAnalyze builds one entry per verified field, with a value for
 * each source present (MRZ, visual, barcode, RFID). Each value's validity and pairwise comparisons
 * are taken from the element's Matrix array, and each field gets a status. parseExtendedValues
 * later adds page, raw text and rectangle to the values of one source, and getFieldsJSONObject
 * wraps the fields with an overall status. sortJSONArrayForParse moves the type-15 result to index
 * 0 so it comes first. Statuses are folded starting from 2, and 0 absorbs everything after it.
 */
package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.enums.LCID;
import com.ralnevio.documentreader.api.enums.eVisualFieldType;
import com.ralnevio.documentreader.api.results.authenticity.DocumentReaderAuthenticityCheck;
import com.ralnevio.documentreader.api.results.authenticity.DocumentReaderAuthenticityElement;
import com.ralnevio.documentreader.api.results.authenticity.DocumentReaderIdentResult;
import com.ralnevio.documentreader.api.results.authenticity.DocumentReaderPhotoIdentResult;
import com.ralnevio.documentreader.api.results.authenticity.DocumentReaderSecurityFeatureCheck;
import com.ralnevio.documentreader.api.results.rfid.RFIDSessionData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless static helpers. Most parsers log failures through RegulaLog.d and return null rather
 * than throw. Several of them write page_idx into the nested object they hand on, so the caller's
 * JSON is changed.
 */
public final class ResultsJsonParser {

    /**
     * Read from each result object and copied into the nested objects before their fromJson runs,
     * so every parsed item knows its page.
     */
    private static final String JSON_PAGE_INDEX = "page_idx";

    private static final String JSON_LIGHT_INDEX = "light";

    private static final String JSON_RESULT_TYPE = "result_type";

    private static final String JSON_MRZ_POSITION = "MrzPosition";

    private static final String JSON_BARCODE_POSITION = "BarcodePosition";

    private static final String JSON_DOCUMENT_POSITION = "DocumentPosition";

    /**
     * Returns null for null input, when ListVerifiedFields or pFieldMaps is absent, or when
     * anything throws. One bad element, such as a missing or short Matrix, discards every field
     * already built.
     */
    public static JSONArray parseOcrLexicalAnalyze(JSONObject jsonResults) {
        if (jsonResults == null) {
            return null;
        }
        JSONArray textFields = null;
        try {
            if (jsonResults.has("ListVerifiedFields")) {
                JSONObject verifiedFields = jsonResults.getJSONObject("ListVerifiedFields");
                if (verifiedFields.has("pFieldMaps")) {
                    // Created only once pFieldMaps exists, so a result without it yields null
                    // rather than an empty array.
                    textFields = new JSONArray();
                    JSONArray array = verifiedFields.getJSONArray("pFieldMaps");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject element = array.getJSONObject(i);
                        if (element != null) {
                            JSONObject textField = new JSONObject();
                            int fieldType = element.optInt("wFieldType");
                            textField.put("fieldType", fieldType);
                            // Field and language names are translated with the context of the
                            // shared DocumentReader instance, so that instance must exist before
                            // this runs.
                            textField.put("fieldName", eVisualFieldType.getTranslation(DocumentReader.Instance().getContext(), fieldType));
                            textField.put("lcid", element.optInt("wLCID"));
                            textField.put("lcidName", LCID.getTranslation(DocumentReader.Instance().getContext(), element.optInt("wLCID")));
                            JSONArray fieldValues = new JSONArray();
                            // validity and cross-source comparison results, indexed by source pair
                            JSONArray matrix = element.getJSONArray("Matrix");
                            // Matrix slots used below: 0 MRZ, 1 RFID, 2 visual and 3 barcode
                            // validity; 4 MRZ–RFID, 5 MRZ–visual, 6 MRZ–barcode, 7 visual–RFID, 8
                            // visual–barcode, 9 barcode–RFID. Each pair slot is read from both
                            // sides. For example, slot 5 is the MRZ value's comparison under key
                            // "17" and the visual value's under key "3". The comparison keys are
                            // the other sources' sourceType numbers.
                            if (element.has("Field_MRZ")) {
                                JSONObject fieldValueMRZ = new JSONObject();
                                fieldValueMRZ.put("sourceType", 3);
                                String value = element.getString("Field_MRZ");
                                // A null or empty string is stored as "".
                                fieldValueMRZ.put("value", value == null || value.isEmpty() ? "" : value);
                                fieldValueMRZ.put("validity", matrix.get(0));
                                JSONObject comparison = new JSONObject();
                                comparison.put(String.valueOf(17), matrix.get(5));
                                comparison.put(String.valueOf(18), matrix.get(6));
                                comparison.put(String.valueOf(102), matrix.get(4));
                                fieldValueMRZ.put("comparison", comparison);
                                fieldValues.put(fieldValueMRZ);
                            }
                            if (element.has("Field_Visual")) {
                                JSONObject fieldValueVisual = new JSONObject();
                                fieldValueVisual.put("sourceType", 17);
                                String value = element.getString("Field_Visual");
                                fieldValueVisual.put("value", value == null || value.isEmpty() ? "" : value);
                                fieldValueVisual.put("validity", matrix.get(2));
                                JSONObject comparison = new JSONObject();
                                comparison.put(String.valueOf(3), matrix.get(5));
                                comparison.put(String.valueOf(18), matrix.get(8));
                                comparison.put(String.valueOf(102), matrix.get(7));
                                fieldValueVisual.put("comparison", comparison);
                                fieldValues.put(fieldValueVisual);
                            }
                            if (element.has("Field_Barcode")) {
                                JSONObject fieldValueBarcode = new JSONObject();
                                fieldValueBarcode.put("sourceType", 18);
                                String value = element.getString("Field_Barcode");
                                fieldValueBarcode.put("value", value == null || value.isEmpty() ? "" : value);
                                fieldValueBarcode.put("validity", matrix.get(3));
                                JSONObject comparison = new JSONObject();
                                comparison.put(String.valueOf(3), matrix.get(6));
                                comparison.put(String.valueOf(17), matrix.get(8));
                                comparison.put(String.valueOf(102), matrix.get(9));
                                fieldValueBarcode.put("comparison", comparison);
                                fieldValues.put(fieldValueBarcode);
                            }
                            // The barcode and RFID branches read up to slot 9, so a Matrix shorter
                            // than ten entries makes get throw, and the whole result becomes null.
                            if (element.has("Field_RFID")) {
                                JSONObject fieldValueRFID = new JSONObject();
                                fieldValueRFID.put("sourceType", 102);
                                String value = element.getString("Field_RFID");
                                fieldValueRFID.put("value", value == null || value.isEmpty() ? "" : value);
                                fieldValueRFID.put("validity", matrix.get(1));
                                JSONObject comparison = new JSONObject();
                                comparison.put(String.valueOf(3), matrix.get(4));
                                comparison.put(String.valueOf(17), matrix.get(7));
                                comparison.put(String.valueOf(18), matrix.get(9));
                                fieldValueRFID.put("comparison", comparison);
                                fieldValues.put(fieldValueRFID);
                            }
                            textField.put("values", fieldValues);
                            // Must run after "values" is set, because verifyTextFieldStatus reads
                            // that array from the same object.
                            textField.put("status", verifyTextFieldStatus(textField));
                            textFields.put(textField);
                        }
                    }
                }
            }
        } catch (Exception e) {
            RegulaLog.d(e);
            // Resets the partial array so callers never get a half-built field list.
            textFields = null;
        }
        return textFields;
    }

    /**
     * Edits the value objects inside fields in place and returns the same array. jsonData must be
     * non-null. Each extended entry is matched to fields by wFieldType and wLCID, and only the
     * value whose sourceType equals the argument is filled. For example, with sourceType 17, an
     * entry of type 25 and LCID 0 fills the visual value of field 25/LCID 0. When entries repeat,
     * the later one overwrites the earlier.
     */
    public static JSONArray parseExtendedValues(JSONArray fields, int sourceType, JSONObject jsonData) {
        if (fields == null) {
            return null;
        }
        try {
            if (jsonData.has("DocVisualExtendedInfo")) {
                JSONObject docVisualExtendedInfo = jsonData.getJSONObject("DocVisualExtendedInfo");
                if (docVisualExtendedInfo.has("pArrayFields")) {
                    int pageIndex = jsonData.optInt(JSON_PAGE_INDEX);
                    JSONArray array = docVisualExtendedInfo.getJSONArray("pArrayFields");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject textFieldValue = array.getJSONObject(i);
                        if (textFieldValue != null) {
                            // getInt throws if either key is missing. The catch then stops the
                            // scan, but enrichments already written stay.
                            int fieldType = textFieldValue.getInt("wFieldType");
                            int lcid = textFieldValue.getInt("wLCID");
                            for (int j = 0; j < fields.length(); j++) {
                                JSONObject fieldValue = fields.getJSONObject(j);
                                if (fieldValue != null) {
                                    int fieldFieldType = fieldValue.optInt("fieldType");
                                    int fieldLcid = fieldValue.optInt("lcid");
                                    JSONArray values = fieldValue.getJSONArray("values");
                                    if (values != null) {
                                        for (int k = 0; k < values.length(); k++) {
                                            JSONObject value = values.getJSONObject(k);
                                            if (value != null) {
                                                // Checked for every value, so the field type and
                                                // LCID test is repeated k times even though it does
                                                // not depend on k.
                                                if (fieldType == fieldFieldType && lcid == fieldLcid) {
                                                    if (value.optInt("sourceType") == sourceType) {
                                                        value.put(JSON_PAGE_INDEX, pageIndex);
                                                        // opt gives null for a missing key, and org.json's
                                                        // put with a null value removes the key instead of
                                                        // storing null.
                                                        value.put("originalValue", textFieldValue.opt("Buf_Text"));
                                                        value.put("boundRect", textFieldValue.opt("FieldRect"));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            RegulaLog.d(e);
        }
        // Returned even after a JSONException, so the caller may get partially enriched fields.
        return fields;
    }

    /**
     * Wraps the fields with their combined status. Null fields give null, and an empty array gives
     * status 2 with no fields.
     */
    public static JSONObject getFieldsJSONObject(JSONArray fields) {
        if (fields == null){
            return null;
        }
        JSONObject results = null;
        try {
            int state = verifyTextResultStatus(fields);
            results = new JSONObject();
            results.put("status", state);
            results.put("fields", fields);
        } catch (JSONException e) {
            RegulaLog.d(e);
            results = null;
        }
        return results;
    }

    /**
     * Result type 62 reads the barcode position, 61 the MRZ position and 85 the document position.
     * Any other type matches none of these keys.
     */
    public static ElementPosition parseBounds(JSONObject jsonData, int resultType) {
        String jsonKey;
        switch (resultType) {
            case 62:
                jsonKey = JSON_BARCODE_POSITION;
                break;
            case 61:
                jsonKey = JSON_MRZ_POSITION;
                break;
            case 85:
                jsonKey = JSON_DOCUMENT_POSITION;
                break;
            default:
                jsonKey = "";
        }
        if (jsonData.has(jsonKey)) {
            try {
                JSONObject jsonPosition = jsonData.optJSONObject(jsonKey);
                // Mutates the nested position object by adding the page index. A non-object value
                // makes optJSONObject return null, and the resulting exception is caught, giving
                // null.
                jsonPosition.put(JSON_PAGE_INDEX, jsonData.optInt(JSON_PAGE_INDEX));
                return ElementPosition.fromJson(jsonPosition);
            } catch (Exception e) {
                RegulaLog.d(e);
            }
        }
        return null;
    }

    /**
     * Null when the check list is absent or ImageQualityGroup.fromJson throws. jsonData itself
     * must be non-null.
     */
    public static ImageQualityGroup parseImageQa(JSONObject jsonData) {
        if (jsonData.has("ImageQualityCheckList")) {
            try {
                return ImageQualityGroup.fromJson(jsonData.optJSONObject("ImageQualityCheckList"));
            } catch (Exception e) {
                RegulaLog.d(e);
            }
        }
        return null;
    }

    public static DocumentReaderDocumentType parseOneCandidate(JSONObject jsonResults) {
        DocumentReaderDocumentType documentType = null;
        if (jsonResults.has("OneCandidate")) {
            try {
                JSONObject candidateObject = jsonResults.optJSONObject("OneCandidate");
                // Adds the page index to the caller's nested OneCandidate object before it is
                // parsed.
                candidateObject.put(JSON_PAGE_INDEX, jsonResults.optInt(JSON_PAGE_INDEX));
                documentType = DocumentReaderDocumentType.fromJson(candidateObject);
            } catch (Exception e) {
                RegulaLog.d(e);
            }
        }
        return documentType;
    }

    public static DocumentReaderDocumentType parseOneCandidate(String jsonResults) {
        // Null or empty text returns early. Malformed JSON is logged and also gives null.
        if (jsonResults == null || jsonResults.isEmpty()) {
            return null;
        }
        DocumentReaderDocumentType documentType = null;
        try {
            JSONObject jsonData = new JSONObject(jsonResults);
            documentType = parseOneCandidate(jsonData);
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return documentType;
    }

    public static DocumentReaderBarcodeResult parseBarcodes(JSONObject jsonResults) {
        DocumentReaderBarcodeResult barcodeResult = null;
        if (jsonResults.has("DocBarCodeInfo")) {
            try {
                JSONObject barcodeObject = jsonResults.optJSONObject("DocBarCodeInfo");
                // Same pattern as the candidate: the page index goes into DocBarCodeInfo, and any
                // exception leaves the result null.
                barcodeObject.put(JSON_PAGE_INDEX, jsonResults.optInt(JSON_PAGE_INDEX));
                barcodeResult = DocumentReaderBarcodeResult.fromJson(barcodeObject);
            } catch (Exception e) {
                RegulaLog.d(e);
            }
        }
        return barcodeResult;
    }

    /**
     * Null when DocGraphicsInfo is absent or any step throws, including a missing pArrayFields or
     * result_type. Entries that fromJson turns into null are skipped rather than failing the list.
     */
    public static List<DocumentReaderGraphicField> parseGraphics(JSONObject jsonResults) {
        List<DocumentReaderGraphicField> documentReaderGraphicFields = null;
        if (jsonResults.has("DocGraphicsInfo")) {
            documentReaderGraphicFields = new ArrayList<>();
            try {
                JSONArray array = jsonResults.getJSONObject("DocGraphicsInfo").getJSONArray("pArrayFields");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject element = array.getJSONObject(i);
                    if (element != null) {
                        element.put(JSON_PAGE_INDEX, jsonResults.optInt(JSON_PAGE_INDEX));
                        // Every graphic field takes the containing result's result_type as its
                        // sourceType.
                        element.put("sourceType", jsonResults.getInt(JSON_RESULT_TYPE));
                        DocumentReaderGraphicField graphicField = DocumentReaderGraphicField.fromJson(element);
                        if (graphicField != null) {
                            documentReaderGraphicFields.add(graphicField);
                        }
                    }
                }
            } catch (Exception e) {
                RegulaLog.d(e);
                documentReaderGraphicFields = null;
            }
        }
        return documentReaderGraphicFields;
    }

    /**
     * Needs result_type, light and page_idx as ints. If any is missing, the exception is logged
     * and null is returned. The whole element is kept as a string in jsonResult.
     */
    public static DocumentReaderJsonResultGroup parseJsonGroup(JSONObject elementResult) {
        DocumentReaderJsonResultGroup jsonResultGroup = null;
        try {
            int resultType = elementResult.getInt(JSON_RESULT_TYPE);
            int lightType = elementResult.getInt(JSON_LIGHT_INDEX);
            int pageIndex = elementResult.getInt(JSON_PAGE_INDEX);
            jsonResultGroup = new DocumentReaderJsonResultGroup();
            jsonResultGroup.jsonResult = elementResult.toString();
            jsonResultGroup.lightType = lightType;
            jsonResultGroup.pageIdx = pageIndex;
            jsonResultGroup.resultType = resultType;
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return jsonResultGroup;
    }

    public static RFIDSessionData parseRfidSessionData(JSONObject jsonResults) {
        RFIDSessionData sessionData = null;
        try {
            // Needs the full TDocBinaryInfo → RFID_BINARY_DATA → RFID_Session_Data chain. A
            // missing level throws and yields null.
            sessionData = RFIDSessionData.fromJson(jsonResults.getJSONObject("TDocBinaryInfo").getJSONObject("RFID_BINARY_DATA").getJSONObject("RFID_Session_Data"));
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return sessionData;
    }

    /**
     * Null when AuthenticityCheckList is absent or a JSONException occurs anywhere. One malformed
     * check drops every check.
     */
    public static List<DocumentReaderAuthenticityCheck> parseAuthenticityChecks(JSONObject jsonResults) {
        List<DocumentReaderAuthenticityCheck> authenticityChecks = null;
        if (jsonResults.has("AuthenticityCheckList")) {
            authenticityChecks = new ArrayList<>();
            try {
                JSONArray list = jsonResults.getJSONObject("AuthenticityCheckList").getJSONArray("List");
                for (int i = 0; i < list.length(); i++) {
                    DocumentReaderAuthenticityCheck check = new DocumentReaderAuthenticityCheck();
                    int checkType = list.getJSONObject(i).getInt("Type");
                    int checkResult = list.getJSONObject(i).getInt("Result");
                    check.type = checkType;
                    check.status = checkResult;
                    check.elements = new ArrayList<>();
                    check.pageIndex = jsonResults.optInt(JSON_PAGE_INDEX);
                    JSONArray array = list.getJSONObject(i).getJSONArray("List");
                    for (int j = 0; j < array.length(); j++) {
                        DocumentReaderAuthenticityElement element = null;
                        // Type 1 uses security-feature elements, types 4 and 32768 ident results,
                        // and 128 photo-ident results. Any other type keeps the check, but with an
                        // empty element list.
                        switch (checkType) {
                            case 1:
                                element = DocumentReaderSecurityFeatureCheck.fromJson(array.getJSONObject(j));
                                break;
                            case 4:
                            case 32768:
                                element = DocumentReaderIdentResult.fromJson(array.getJSONObject(j));
                                break;
                            case 128:
                                element = DocumentReaderPhotoIdentResult.fromJson(array.getJSONObject(j));
                                break;
                        }
                        if (element != null) {
                            check.elements.add(element);
                        }
                    }
                    authenticityChecks.add(check);
                }
            } catch (JSONException e) {
                RegulaLog.d(e);
                authenticityChecks = null;
            }
        }
        return authenticityChecks;
    }

    // Places the lexical analysis result (type 15) first, followed by the other results
    public static JSONArray sortJSONArrayForParse(JSONArray results) {
        JSONArray newResults = new JSONArray();
        try {
            JSONObject lexResult = new JSONObject();
            newResults.put(0, 0);
            for (int i = 0; i < results.length(); i++) {
                JSONObject elementResult = results.getJSONObject(i);
                if (elementResult != null) {
                    DocumentReaderJsonResultGroup jsonResultGroup = parseJsonGroup(elementResult);
                    if (jsonResultGroup != null) {
                        // If several results have type 15, the last one wins and earlier ones are
                        // dropped. Elements that parseJsonGroup rejects are dropped too.
                        if (jsonResultGroup.resultType == 15) {
                            lexResult = elementResult;
                        } else {
                            newResults.put(elementResult);
                        }
                    }
                }
            }
            // With no type-15 result, index 0 holds an empty JSONObject.
            newResults.put(0, lexResult);
        } catch (JSONException e) {
            RegulaLog.d(e);
        }
        return newResults;
    }

    /**
     * Folds every field's status with verifyResultStatus, starting from 2, and stops at the first
     * 0. An empty or null array gives 2. Example: statuses 2, 1, 2 go 2 → 2 → 1 → 1.
     */
    private static int verifyTextResultStatus(JSONArray fields) {
        int status = 2;
        if (fields != null) {
            try {
                for (int i = 0; i < fields.length(); i++) {
                    JSONObject field = fields.getJSONObject(i);
                    if (field != null) {
                        status = verifyResultStatus(status, field.optInt("status"));
                        if (status == 0) {
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                RegulaLog.d(e);
            }
        }
        return status;
    }

    /**
     * Folds each value's validity and then each of its comparisons through verifyStatus, starting
     * from 2. Values lacking validity or comparison are ignored, and no values leaves 2.
     */
    private static int verifyTextFieldStatus(JSONObject field) {
        int state = 2;
        try {
            JSONArray values = field.getJSONArray("values");
            for (int k = 0; k < values.length(); k++) {
                JSONObject valueField = values.getJSONObject(k);
                if (valueField != null && valueField.has("validity") && valueField.has("comparison")) {
                    int validity = valueField.optInt("validity");
                    JSONObject comparisons = valueField.optJSONObject("comparison");
                    state = verifyStatus(state, validity);
                    if (state == 0) {
                        break;
                    }
                    if (comparisons != null) {
                        Iterator<String> comparisonsIterator = comparisons.keys();
                        while (comparisonsIterator.hasNext()) {
                            String key = comparisonsIterator.next();
                            int comparisonValue = comparisons.optInt(key);
                            state = verifyStatus(state, comparisonValue);
                            if (state == 0) {
                                // This break leaves only the key loop, so the check below is
                                // needed to leave the value loop too.
                                break;
                            }
                        }
                        if (state == 0) {
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            RegulaLog.d(e);
        }
        return state;
    }

    /**
     * A 0 on either side gives 0. A 1 lowers a current 1 or 2 to 1. Any other input keeps the
     * current status. Examples: (2,2) gives 2, (1,2) gives 1, (2,5) gives 2.
     */
    private static int verifyResultStatus(int status, int resultStatus) {
        if (status == 0 || resultStatus == 0) {
            return 0;
        }
        if ((status == 1 || status == 2) && resultStatus == 1) {
            return 1;
        }
        return status;
    }

    /**
     * Traced cases: (2,0) gives 2; any non-zero status with validity 1 or 3 gives 1; (1,0) gives
     * 1. Status 2 with validity 2, 4 or any other value gives 0, as do status 1 with 2 or 4 and
     * any status of 0.
     */
    private static int verifyStatus(int status, int validity) {
        if (status == 2 && validity == 0) {
            return 2;
        } else if ((status != 0) && (validity == 1 || validity == 3)) {
            return 1;
        } else if (status == 1 && (validity != 4 && validity != 2)) {
            return status;
        }
        return 0;
    }
}
