package com.ralnevio.documentreader.api.results.authenticity;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.results.DocumentReaderElementRect;
import com.ralnevio.documentreader.api.results.DocumentReaderImageContainer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image comparison result. fromJson fills the inherited elementType and status fields.
 */
public class DocumentReaderIdentResult extends DocumentReaderAuthenticityElement {

    /**
     * Result of comparison of the images
     */
    public int percentValue;
    /**
     * Image for comparison that was used for the current result
     */
    public DocumentReaderImageContainer etalonImage;
    /**
     * Image for comparison that was found
     */
    public DocumentReaderImageContainer image;
    /**
     * Input image number - light index
     */
    public int lightIndex;
    /**
     * Coordinates of the specified area that was used to compare images
     */
    public DocumentReaderElementRect area;

    /**
     * Get type name of {@link #elementType}
     *
     * @return String element type name
     */
    public String getElementTypeName()
    {
        // Codes without a name, including 17 and 18, come back as their decimal string.
        switch (elementType)
        {
            case 14: return "Portrait_Comparison_vsGhost";
            case 15: return "Portrait_Comparison_vsRFID";
            case 16: return "Portrait_Comparison_vsVisual";
            case 19: return "Portrait_Comparison_vsCamera";
            case 20: return "Portrait_Comparison_RFIDvsCamera";
            default:
                return String.valueOf(elementType);
        }
    }

    /**
     * Create {@link DocumentReaderIdentResult identResult} object from json String
     *
     * @param json to convert
     * @return {@link DocumentReaderIdentResult identResult} object or null
     */
    public static DocumentReaderIdentResult fromJson(String json){
        try {
            // Malformed JSON text is logged and yields null rather than an exception.
            return fromJson(new JSONObject(json));
        }
        catch (JSONException e){
            RegulaLog.d(e);
            return null;
        }
    }

    /**
     * Create {@link DocumentReaderIdentResult identResult} object from JSONObject
     *
     * @param jsonObject to convert
     * @return {@link DocumentReaderIdentResult identResult} object or null
     */
    public static DocumentReaderIdentResult fromJson(JSONObject jsonObject){
        if (jsonObject != null) {
            try {
                DocumentReaderIdentResult identResult = new DocumentReaderIdentResult();
                // ElementType, ElementResult, PercentValue and LightIndex are required. getInt
                // throws when a key is missing or not numeric, and the whole result becomes null.
                identResult.elementType = jsonObject.getInt("ElementType");
                identResult.status = jsonObject.getInt("ElementResult");
                identResult.percentValue = jsonObject.getInt("PercentValue");
                // etalonImage is never null after parsing. When EtalonImage is absent, its fields
                // keep their defaults.
                identResult.etalonImage = new DocumentReaderImageContainer();
                if (jsonObject.has("EtalonImage")){
                    // If EtalonImage is present but lacks image or format, getString throws and
                    // the whole result is null.
                    identResult.etalonImage.image = jsonObject.getJSONObject("EtalonImage").getString("image");
                    identResult.etalonImage.format = jsonObject.getJSONObject("EtalonImage").getString("format");
                }
                // image follows the same rule: it always exists, and it is filled only when Image
                // is present.
                identResult.image = new DocumentReaderImageContainer();
                if (jsonObject.has("Image")){
                    identResult.image.image = jsonObject.getJSONObject("Image").getString("image");
                    identResult.image.format = jsonObject.getJSONObject("Image").getString("format");
                }
                identResult.lightIndex = jsonObject.getInt("LightIndex");
                // area always exists. When Area is present, all four edges are required, or
                // parsing fails.
                identResult.area = new DocumentReaderElementRect();
                if (jsonObject.has("Area")) {
                    identResult.area.bottom = jsonObject.getJSONObject("Area").getInt("bottom");
                    identResult.area.left = jsonObject.getJSONObject("Area").getInt("left");
                    identResult.area.right = jsonObject.getJSONObject("Area").getInt("right");
                    identResult.area.top = jsonObject.getJSONObject("Area").getInt("top");
                }
                return identResult;
            }
            catch (JSONException e){
                RegulaLog.d(e);
                return null;
            }
        }
        return null;
    }
}
