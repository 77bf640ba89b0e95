/*
 * Holds one image field of a read result: type, source, light, page and rectangle, plus private
 * image bytes that value() turns into a Bitmap. The bytes come either Base64-decoded from JSON, as
 * compressed data, or through setImageData with explicit dimensions, as raw pixels.
 */
package com.ralnevio.documentreader.api.results;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.enums.eRPRM_Lights;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public class DocumentReaderGraphicField {

    /** Type of field */
    public int fieldType;

    public int sourceType;

    /** Integer flag that indicates from which light type was this image read. */
    public int light;

    public int pageIndex;

    public FieldRect fieldRect;

    private byte[] imgBytes;

    private int width;

    private int height;

    /**
     * With positive width and height the bytes are treated as raw ARGB_8888 pixels, 4 bytes each,
     * so a 2 by 3 image needs 24 bytes; otherwise they are decoded as a compressed image, and
     * BitmapFactory returns null for data it cannot decode.
     */
    public Bitmap value() {
        Bitmap res = null;

        try {
            if (imgBytes != null && imgBytes.length > 0) {
                if (width > 0 && height > 0) {
                    res = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    res.copyPixelsFromBuffer(ByteBuffer.wrap(imgBytes));
                } else {
                    res = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                }

            }
        } catch (Exception ex) {
            RegulaLog.d(ex);
        }

        return res;
    }

    /**
     * Stores the array reference without copying it. Passing 0 for width or height selects
     * compressed decoding in value().
     */
    public void setImageData(byte[] data, int width, int height) {
        this.imgBytes = data;
        this.width = width;
        this.height = height;
    }


    public DocumentReaderGraphicField() {
        this.light = 0;
        this.fieldRect = new FieldRect();
    }

    public static DocumentReaderGraphicField fromJson(String json) {
        DocumentReaderGraphicField res = null;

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
     * fromJson never sets width or height, so parsed images are always decoded as compressed data.
     * A missing FieldType becomes 201. An image object lacking its image string throws, and the
     * whole field becomes null.
     */
    public static DocumentReaderGraphicField fromJson(JSONObject root) {
        DocumentReaderGraphicField res = null;

        if (root != null) {
            try {
                res = new DocumentReaderGraphicField();

                res.fieldType = root.optInt("FieldType", 201);
                res.light = root.optInt("LightType", eRPRM_Lights.RPRM_LIGHT_WHITE_FULL);

                if (root.has("image")) {
                    JSONObject image = root.getJSONObject("image");

                    res.imgBytes = Base64.decode(image.getString("image"), Base64.NO_PADDING | Base64.NO_WRAP);
                    // When an image object is present, its LightIndex replaces the LightType read
                    // above.
                    res.light = image.optInt("LightIndex", eRPRM_Lights.RPRM_LIGHT_WHITE_FULL);
                }

                res.fieldRect = FieldRect.fromJson(root.optJSONObject("FieldRect"));
                res.pageIndex = root.optInt("page_idx");
                res.sourceType = root.optInt("sourceType");
            } catch (Exception ex) {
                res = null;
                RegulaLog.d(ex);
            }
        }

        return res;
    }
}
