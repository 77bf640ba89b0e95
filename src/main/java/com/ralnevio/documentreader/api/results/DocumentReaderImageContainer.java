/*
 * Holds a Base64-encoded image with its format name and decodes it on demand into a Bitmap.
 */
package com.ralnevio.documentreader.api.results;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class DocumentReaderImageContainer {
    public String format;

    public String image;

    public Bitmap getBitmap() {
        // BitmapFactory returns null when the decoded bytes are not a recognised image.
        byte[] bytes = Base64.decode(image, Base64.NO_PADDING | Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
