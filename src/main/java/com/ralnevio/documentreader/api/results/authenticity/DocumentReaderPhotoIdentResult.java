/*
 * Builds a photo identification authenticity element from the JSON the reader returns; the String
 * overload parses the text and hands the object to the JSONObject overload. Parsing is
 * all-or-nothing. Every scalar key and both image groups are read with throwing getters, so one
 * missing or mistyped value makes the whole result null rather than a partly filled object. Only
 * the area is optional.
 */
package com.ralnevio.documentreader.api.results.authenticity;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.results.DocumentReaderElementRect;
import com.ralnevio.documentreader.api.results.DocumentReaderImageContainer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentReaderPhotoIdentResult extends DocumentReaderAuthenticityElement {

    public int result;
    public List<DocumentReaderImageContainer> resultImages;
    public List<DocumentReaderImageContainer> sourceImage;
    public DocumentReaderElementRect area;
    public int reserved1;
    public int reserved2;
    public int reserved3;
    public int lightIndex;

    /**
     * Text that isn't valid JSON makes the JSONObject constructor throw, and the exception is
     * logged and null returned.
     */
    public static DocumentReaderPhotoIdentResult fromJson(String json){
        try {
            return fromJson(new JSONObject(json));
        }
        catch (JSONException e){
            RegulaLog.d(e);
            return null;
        }
    }

    /**
     * Returns null for a null argument and for any JSONException; result0 is dropped on failure,
     * so callers never receive a half-built object.
     */
    public static DocumentReaderPhotoIdentResult fromJson(JSONObject jsonObject){
        DocumentReaderPhotoIdentResult result0 = null;
        try {
            if (jsonObject != null) {
                result0 = new DocumentReaderPhotoIdentResult();
                result0.status = jsonObject.getInt("ElementResult");
                result0.reserved1 = jsonObject.getInt("Reserved1");
                result0.reserved2 = jsonObject.getInt("Reserved2");
                result0.reserved3 = jsonObject.getInt("Reserved3");
                result0.lightIndex = jsonObject.getInt("LightIndex");
                result0.result = jsonObject.getInt("Result");
                // The rectangle is created even when Area is absent, so area is never null on a
                // returned object; its coordinates then keep their default of 0.
                result0.area = new DocumentReaderElementRect();
                if (jsonObject.has("Area")) {
                    result0.area.bottom = jsonObject.getJSONObject("Area").getInt("bottom");
                    result0.area.left = jsonObject.getJSONObject("Area").getInt("left");
                    result0.area.right = jsonObject.getJSONObject("Area").getInt("right");
                    result0.area.top = jsonObject.getJSONObject("Area").getInt("top");
                }
                result0.resultImages = new ArrayList<>();
                // ResultImages must be an object holding an Images array; if either level is
                // missing the getter throws and the whole parse fails. An empty array gives an
                // empty list.
                JSONArray resultImages = jsonObject.getJSONObject("ResultImages").getJSONArray("Images");
                for (int i = 0; i < resultImages.length(); i++){
                    JSONObject image = resultImages.getJSONObject(i);
                    DocumentReaderImageContainer container = new DocumentReaderImageContainer();
                    container.image = image.getString("image");
                    container.format = image.getString("format");
                    result0.resultImages.add(container);
                }
                result0.sourceImage = new ArrayList<>();
                JSONArray sourceImages = jsonObject.getJSONObject("SourceImage").getJSONArray("Images");
                for (int i = 0; i < sourceImages.length(); i++){
                    JSONObject image = sourceImages.getJSONObject(i);
                    DocumentReaderImageContainer container = new DocumentReaderImageContainer();
                    container.image = image.getString("image");
                    container.format = image.getString("format");
                    result0.sourceImage.add(container);
                }
                return result0;
            }
        } catch (JSONException e) {
            RegulaLog.d(e);
        }
        return null;
    }

}
