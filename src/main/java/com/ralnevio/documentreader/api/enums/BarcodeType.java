package com.ralnevio.documentreader.api.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Represents types of barcode.
 */
public class BarcodeType {

    /**
     * Unknown barcode type number.
     */
    public static final int UNKNOWN = 0;
    /**
     * CODE128 type number.
     */
    public static final int BCT_CODE128 = 1;
    /**
     * CODE39 type number.
     */
    public static final int CODE39 = 2;
    /**
     * EAN8 type number.
     */
    public static final int EAN8 = 3;
    /**
     * ITF type number.
     */
    public static final int ITF = 4;
    /**
     * PDF417 type number.
     */
    public static final int PDF417 = 5;
    /**
     * STF type number.
     */
    public static final int STF = 6;
    /**
     * MTF type number.
     */
    public static final int MTF = 7;
    /**
     * IATA type number.
     */
    public static final int IATA = 8;
    /**
     * CODABAR type number.
     */
    public static final int CODABAR = 9;
    /**
     * UPCA type number.
     */
    public static final int UPCA = 10;
    /**
     * CODE93 type number.
     */
    public static final int CODE93 = 11;
    /**
     * UPCE type number.
     */
    public static final int UPCE = 12;
    /**
     * EAN13 type number.
     */
    public static final int EAN13 = 13;
    /**
     * QRCODE type number.
     */
    public static final int QRCODE = 14;
    /**
     * AZTEC type number.
     */
    public static final int AZTEC = 15;
    /**
     * DATAMATRIX type number.
     */
    public static final int DATAMATRIX = 16;
    /**
     * ALL_1D barcode type number.
     */
    public static final int ALL_1D = 17;

    /**
     * Represents values of {@link BarcodeType barcodeType}.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BarcodeTypeValues {
    }

    /**
     * Returns enum as a string
     *
     * @param v enum
     * @return string value of enum
     */
    public static String valueOf(@BarcodeTypeValues int v) {
        // Stays empty for any value without a case below, including UNKNOWN and CODE39, so the
        // result is never null.
        String result = "";
        // Only five types have names. The SOURCE-retention annotation is not checked at run time,
        // so any int is accepted and unlisted ones fall through silently.
        switch (v) {
            // Each name is the constant name prefixed with "bct_", e.g. valueOf(14) gives
            // "bct_QRCODE". BCT_CODE128 already carries the prefix in its constant name but has no
            // case here.
            case QRCODE:
                result = "bct_QRCODE";
                break;
            case PDF417:
                result = "bct_PDF417";
                break;
            case AZTEC:
                result = "bct_AZTEC";
                break;
            case DATAMATRIX:
                result = "bct_DATAMATRIX";
                break;
            case ALL_1D:
                result = "bct_ALL_1D";
                break;
        }
        // Callers should treat an empty result as "no name for this type" rather than as a valid
        // barcode name.
        return result;
    }

}
