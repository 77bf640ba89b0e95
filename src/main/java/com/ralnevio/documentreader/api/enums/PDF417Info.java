package com.ralnevio.documentreader.api.enums;

/**
 * Layout of a PDF417 barcode.
 */
public class PDF417Info {
    public int errorLevel;
    public int columns;
    public int rows;
}
