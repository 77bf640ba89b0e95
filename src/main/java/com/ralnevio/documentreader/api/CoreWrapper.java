/*
 * Reaches the native core only through reflection. The constructor obtains an instance from the
 * static initNativeWrapper and reads its public rootFilePath field. Every method then goes through
 * call, which looks up a public method by name and exact parameter types. Results cross in the
 * core's own types and are copied into the library's, as ImageResult into CoreImageData. Callbacks
 * travel the other way as the public Sender and RfidCallbacks objects, whose methods the native
 * side invokes.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;

import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.core.ImageResult;
import com.ralnevio.core.RequestResponse;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;

import java.lang.reflect.InvocationTargetException;

/**
 * Drives com.ralnevio.core.NativeWrapper by reflection. When the native wrapper could not be
 * created, every call answers null.
 */
class CoreWrapper {

    private static final String NATIVE_WRAPPER = "com.ralnevio.core.NativeWrapper";

    String rootFilePath;
    private Object nativeWrapper;

    CoreWrapper(Context applicationContext) {
        try {
            // The target is null because initNativeWrapper is static; a missing class or method
            // lands in the catch and leaves both fields null.
            nativeWrapper = Class.forName(NATIVE_WRAPPER).getMethod("initNativeWrapper", Context.class).invoke(null, applicationContext);
            if (nativeWrapper != null) {
                // rootFilePath stays null when initNativeWrapper returned null.
                rootFilePath = (String) nativeWrapper.getClass().getField("rootFilePath").get(nativeWrapper);
            }
        } catch (Exception e) {
            RegulaLog.d(e);
        }
    }

    /**
     * Exceptions thrown inside the native wrapper arrive as InvocationTargetException.
     */
    private Object call(String name, Class<?>[] types, Object... args) throws InvocationTargetException, IllegalAccessException {
        if (nativeWrapper == null) {
            return null;
        }
        try {
            // getMethod finds only public methods whose declared parameter types match exactly, so
            // each caller's types array must mirror the native signature, for example int.class
            // rather than Integer.class.
            return nativeWrapper.getClass().getMethod(name, types).invoke(nativeWrapper, args);
        } catch (NoSuchMethodException e) {
            RegulaLog.d(e);
            return null;
        }
    }

    String Process(Context ctx, int command, byte[] data, String inputJson) throws InvocationTargetException, IllegalAccessException {
        return (String) call("Process", new Class<?>[]{Context.class, int.class, byte[].class, String.class}, ctx, command, data, inputJson);
    }

    String Process(Context ctx, int command, CoreImageData[] images, String inputJson, byte[] erpEvent) throws InvocationTargetException, IllegalAccessException {
        // The lookup names ImageResult[] while a CoreImageData[] is passed; array covariance makes
        // that argument acceptable to invoke.
        return (String) call("Process", new Class<?>[]{Context.class, int.class, ImageResult[].class, String.class, byte[].class}, ctx, command, images, inputJson, erpEvent);
    }

    CoreImageData[] GetRichDocumentImages(Context ctx) throws InvocationTargetException, IllegalAccessException {
        ImageResult[] imageResults = (ImageResult[]) call("GetRichDocumentImages", new Class<?>[]{Context.class}, ctx);
        if (imageResults == null) {
            return null;
        }
        // Positions are kept: a null entry in the core's array stays null here, so indexes match
        // the core's.
        CoreImageData[] images = new CoreImageData[imageResults.length];
        for (int i = 0; i < imageResults.length; i++) {
            if (imageResults[i] == null) continue;
            images[i] = new CoreImageData();
            images[i].type = imageResults[i].type;
            images[i].imgBytes = imageResults[i].imgBytes;
            images[i].width = imageResults[i].width;
            images[i].height = imageResults[i].height;
            images[i].light = imageResults[i].light;
            images[i].pageIndex = imageResults[i].pageIndex;
        }
        return images;
    }

    String ReadRFID(IUniversalNfcTag tag, String rfidScenarioJson, RfidNotification notification, RfidRequest request) throws InvocationTargetException, IllegalAccessException {
        RfidCallbacks callbacks = new RfidCallbacks(notification, request);
        // One RfidCallbacks object serves as both the notification and the request handler, hence
        // it is passed twice, and the lookup declares Object for the tag and both callbacks.
        return (String) call("ReadRFID", new Class<?>[]{Object.class, String.class, Object.class, Object.class}, tag, rfidScenarioJson, callbacks, callbacks);
    }

    void SetSender(DataTransceiver sender) throws InvocationTargetException, IllegalAccessException {
        // The transceiver is wrapped in Sender, whose public send(Object) the native side calls.
        call("SetSender", new Class<?>[]{Object.class}, new Sender(sender));
    }

    void setEnableLogs(boolean enable) {
        try {
            // Failures are logged and swallowed here, whereas the other calls throw them to the
            // caller.
            call("setEnableLogs", new Class<?>[]{boolean.class}, enable);
        } catch (Exception e) {
            RegulaLog.d(e);
        }
    }

    interface DataTransceiver {
        RequestResponseData send(RequestResponseData requestData);
    }

    interface RfidNotification {
        void onRfidNotification(int notification, int value);
    }

    interface RfidRequest {
        String onRfidRequest(String param);
    }

    /**
     * The native wrapper calls send(Object) declared on this class itself, with a RequestResponse.
     */
    public static class Sender {
        private final DataTransceiver sender;

        Sender(DataTransceiver sender) {
            this.sender = sender;
        }

        public Object send(Object request) {
            RequestResponse core = (RequestResponse) request;
            // Fields are copied one by one into the library's type and back again; the buffer
            // array is shared by reference, not copied.
            RequestResponseData requestData = new RequestResponseData();
            requestData.command = core.command;
            requestData.json = core.json;
            requestData.buffer = core.buffer;
            RequestResponseData responseData = sender.send(requestData);
            // A null answer from the transceiver reaches the core as null.
            if (responseData == null) {
                return null;
            }
            RequestResponse response = new RequestResponse();
            response.command = responseData.command;
            response.json = responseData.json;
            response.buffer = responseData.buffer;
            return response;
        }
    }

    /**
     * The native wrapper looks up onRfidNotification and onRfidRequest on the object's own class,
     * which must be public for it to call them.
     */
    public static class RfidCallbacks {
        private final RfidNotification notification;
        private final RfidRequest request;

        RfidCallbacks(RfidNotification notification, RfidRequest request) {
            this.notification = notification;
            this.request = request;
        }

        public void onRfidNotification(int notification, int value) {
            this.notification.onRfidNotification(notification, value);
        }

        public String onRfidRequest(String param) {
            return request.onRfidRequest(param);
        }
    }
}
