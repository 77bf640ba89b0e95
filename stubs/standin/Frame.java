/*
 * Converts an NV21 luminance plane, or RGBA weighted 299/587/114 per thousand, into luminance and
 * RGBA arrays; decode runs ZXing with TRY_HARDER on a rectangle and returns null on any exception.
 */
package standin;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ralnevio.core.ImageResult;

import java.util.EnumMap;
import java.util.Map;

/**
 * One image the engine got: its luminance, and its RGBA pixels for cropping (grey for an NV21
 * frame). Finds a barcode inside a rectangle of it.
 */
class Frame {
    final int width, height;
    final byte[] luminance;
    final byte[] rgba;
    final int light;

    Frame(byte[] data, int width, int height, boolean nv21, int light) {
        this.width = width;
        this.height = height;
        this.light = light;
        int size = width * height;
        luminance = new byte[size];
        rgba = new byte[size * 4];
        for (int i = 0; i < size; i++) {
            int y = nv21 ? data[i] & 0xFF
                    : ((data[4 * i] & 0xFF) * 299 + (data[4 * i + 1] & 0xFF) * 587 + (data[4 * i + 2] & 0xFF) * 114) / 1000;
            luminance[i] = (byte) y;
            for (int c = 0; c < 3; c++) rgba[4 * i + c] = nv21 ? (byte) y : data[4 * i + c];
            rgba[4 * i + 3] = (byte) 0xFF;
        }
    }

    /**
     * The barcode inside the rectangle, with result points in image coordinates, or null.
     */
    Result decode(int left, int top, int right, int bottom) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, left, top, right - left, bottom - top, false);
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (Exception e) {
            return null;
        }
    }

    int lum(int x, int y) {
        return luminance[y * width + x] & 0xFF;
    }

    /**
     * The rectangle's pixels as an RGBA image.
     */
    ImageResult crop(int left, int top, int right, int bottom, int pageIndex) {
        ImageResult image = new ImageResult();
        image.width = right - left;
        image.height = bottom - top;
        image.imgBytes = new byte[image.width * image.height * 4];
        for (int y = 0; y < image.height; y++) {
            System.arraycopy(rgba, ((top + y) * width + left) * 4, image.imgBytes, y * image.width * 4, image.width * 4);
        }
        image.light = light;
        image.pageIndex = pageIndex;
        return image;
    }
}
