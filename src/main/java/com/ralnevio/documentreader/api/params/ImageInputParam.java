/*
 * Describes one input image by its size, crop frame, rotation, type and camera readings, and turns
 * these values into JSON text.
 */
package com.ralnevio.documentreader.api.params;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class ImageInputParam {

    /**
     * image size
     */
    public int height;
    public int width;

    /**
     * image cropping info
     */
    public int frameLeft;
    public int frameTop;
    public int frameRight;
    public int frameBottom;

    public int type;

    public int rotation;

    public int resolutionType;
    public double exposureTime;
    public double frameDuration;
    public int sensorSensitivity;

    public String cameraType;

    public int lightType;

    public boolean uvTorchEnabled;

    /**
     * Sets the three camera readings to -1, meaning not supplied, and leaves the crop frame and
     * rotation at 0.
     */
    public ImageInputParam(int width, int height, int type) {
        this.width = width;
        this.height = height;
        this.type = type;
        this.exposureTime = -1.0;
        this.frameDuration = -1.0;
        this.sensorSensitivity = -1;
        this.cameraType = "back";
        this.resolutionType = 0;
    }

    /**
     * Always writes the size, crop frame, rotation, type and resolution keys; each camera reading
     * is added only when above -1, so a fresh instance has no exposureTime, frameDuration or
     * sensorSensitivity keys. On failure it logs the exception and returns an empty string.
     */
    public String toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("rotation", rotation);
            json.put("frameLeft", frameLeft);
            json.put("frameBottom", frameBottom);
            json.put("frameRight", frameRight);
            json.put("frameTop", frameTop);
            json.put("type", type);
            json.put("height", height);
            json.put("width", width);

            if(exposureTime > -1) {
                json.put("exposureTime", exposureTime);
            }

            if(frameDuration > -1) {
                json.put("frameDuration", frameDuration);
            }

            if(sensorSensitivity > -1) {
                json.put("sensorSensitivity", sensorSensitivity);
            }

            json.put("resolutionType", resolutionType);
            return json.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
            return "";
        }
    }

}
