package com.ralnevio.documentreader.api;

import com.ralnevio.documentreader.api.params.ImageInputParam;

import java.util.Arrays;

/**
 * Frame to process
 */
class ImageData {
    private int pageIndex;
    private ImageInputParam mImageParams;
    private byte[] mFrame;

    /** gets parameters for that frame
     * @return ImageInputParam */
    public ImageInputParam getImageParams() {
        return mImageParams;
    }

    /** sets parameters for that frame
     * @param imageParams - ImageInputParam object*/
    public void setImageParams(ImageInputParam imageParams) {
        this.mImageParams = imageParams;
    }
    /** get byte array frame
     * @return byte[]*/
    public byte[] getFrame() {
        return mFrame;
    }
    /** sets byte array frame (stores a copy)
     * @param frame - byte array*/
    public void setFrame(byte[] frame) {
        this.mFrame = Arrays.copyOf(frame, frame.length);
    }

    /**
     * Retrieves current frame index in the frame sequence, 0 by default
     * @return int page index
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /** sets current frame index in the frame sequence, 0 by default
     * @param pageIndex - int  */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
