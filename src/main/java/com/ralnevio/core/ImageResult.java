package com.ralnevio.core;

/**
 * Plain holder for one image and its metadata, exchanged with native code.
 */
public class ImageResult {
	
	public int type;
	public byte[] imgBytes;
	public int width;
	public int height;
	public int light;
	public int pageIndex;
}
