package com.ralnevio.documentreader.api;

/**
 * One image and its metadata, as the library hands it to the core; CoreWrapper converts it to and
 * from com.ralnevio.core.ImageResult.
 */
public class CoreImageData {
    public int type;
    public byte[] imgBytes;
    public int width;
    public int height;
    public int light;
    public int pageIndex;
}
