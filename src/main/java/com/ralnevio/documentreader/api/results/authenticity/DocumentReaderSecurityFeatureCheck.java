package com.ralnevio.documentreader.api.results.authenticity;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.results.DocumentReaderElementRect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One security feature element, with the area it was checked in.
 */
public class DocumentReaderSecurityFeatureCheck extends DocumentReaderAuthenticityElement {

    /**
     * Coordinates of the specified area that was used to compare images
     */
    public DocumentReaderElementRect elementRect;

    /**
     * Get type name of {@link #elementType}
     *
     * @return String type name
     */
    public String getTypeName()
    {
        // Only 0, 2 and 3 have names. Other codes come back as decimal strings, so 5 returns "5".
        if (elementType == 0)
            return "Blank";
        else if (elementType == 2)
            return "Photo";
        else if (elementType == 3)
            return "MRZ";
        else
            return String.valueOf(elementType);
    }

    /**
     * Create {@link DocumentReaderSecurityFeatureCheck securityFeatureCheck} object from json String
     *
     * @param json to convert
     * @return {@link DocumentReaderSecurityFeatureCheck securityFeatureCheck} object or null
     */
    public static DocumentReaderSecurityFeatureCheck fromJson(String json){
        try {
            return fromJson(new JSONObject(json));
        }
        catch (JSONException e){
            RegulaLog.d(e);
            return null;
        }
    }

    /**
     * Create {@link DocumentReaderSecurityFeatureCheck securityFeatureCheck} object from JSONObject
     *
     * @param jsonObject to convert
     * @return {@link DocumentReaderSecurityFeatureCheck securityFeatureCheck} object or null
     */
    public static DocumentReaderSecurityFeatureCheck fromJson(JSONObject jsonObject){
        if (jsonObject != null) {
            try {
                DocumentReaderSecurityFeatureCheck securityFeatureCheck = new DocumentReaderSecurityFeatureCheck();
                // ElementResult and ElementType are required. A missing or non-numeric value makes
                // the result null.
                securityFeatureCheck.status = jsonObject.getInt("ElementResult");
                securityFeatureCheck.elementType = jsonObject.getInt("ElementType");

                // elementRect always exists. Without ElementRect its edges keep their defaults.
                securityFeatureCheck.elementRect = new DocumentReaderElementRect();
                if (jsonObject.has("ElementRect")) {
                    // The rectangle object is looked up once. All four edges must be present, or
                    // the whole check is null.
                    JSONObject ElementRect = jsonObject.getJSONObject("ElementRect");
                    securityFeatureCheck.elementRect.bottom = ElementRect.getInt("bottom");
                    securityFeatureCheck.elementRect.left = ElementRect.getInt("left");
                    securityFeatureCheck.elementRect.right = ElementRect.getInt("right");
                    securityFeatureCheck.elementRect.top = ElementRect.getInt("top");
                }
                return securityFeatureCheck;
            }
            catch (JSONException e){
                RegulaLog.d(e);
                return null;
            }
        }
        return null;
    }

}
