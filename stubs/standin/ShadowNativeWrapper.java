package standin;

import android.content.Context;

import com.ralnevio.core.ImageResult;
import com.ralnevio.core.NativeWrapper;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine library (libAndroidSdk), which can't be had: a Robolectric
 * shadow that supplies NativeWrapper's native methods and hands each command to Engine.
 */
@Implements(NativeWrapper.class)
public class ShadowNativeWrapper {

    @Implementation
    protected static String process(Context context, int eLinkCmd, byte[] data, String inputParams) {
        return Engine.process(eLinkCmd, data, inputParams);
    }

    @Implementation
    protected static String processImgContainer(Context context, int eLinkCmd, ImageResult[] imgContainerIn, String inputParams, byte[] erpEvent) {
        return Engine.processImgContainer(eLinkCmd, imgContainerIn, inputParams);
    }

    @Implementation
    protected void setSender(@ClassName("com.ralnevio.core.NativeWrapper$RequestResponseTransceiver") Object sender) {
        Engine.sender = sender;
    }

    @Implementation
    protected String readRfid(@ClassName("com.ralnevio.core.NativeWrapper$RfidTransciever") Object transceiver, String maskString) throws Exception {
        return RfidReading.read(transceiver, maskString);
    }

    @Implementation
    protected String readRfidWithParams(@ClassName("com.ralnevio.core.NativeWrapper$RfidTransciever") Object transceiver, String maskString) throws Exception {
        return RfidReading.read(transceiver, maskString);
    }

    @Implementation
    protected static ImageResult[] getRichDocumentImages(Context context) {
        return Engine.getRichDocumentImages();
    }
}
