package standin;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device's camera: a shadow of android.hardware.Camera on Robolectric's own that
 * films the scene its caller sets. While previewing it delivers a frame every 100 ms into the
 * queued buffers, in NV21 at the preview size; takePicture delivers a JPEG of the scene at the
 * picture size, and autoFocus succeeds. It offers a torch and one focus area.
 */
@Implements(Camera.class)
public class SceneCamera extends ShadowCamera {

    private static Bitmap scene, uvScene;
    /** Whether the UV torch lights the scene; the camera then films the scene under UV. */
    public static volatile boolean uvLight;

    @RealObject
    private Camera camera;
    private Camera.PreviewCallback callback;
    private final Deque<byte[]> buffers = new ArrayDeque<>();
    private boolean filming;
    private final Handler handler = new Handler(Looper.myLooper());

    /**
     * What the camera sees from now on, or null for darkness; also installs one back camera, with a
     * flash.
     */
    public static void film(Bitmap image) {
        scene = image;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * What the camera sees while the UV torch is on.
     */
    public static void filmUnderUv(Bitmap image) {
        uvScene = image;
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        parameters.set("flash-mode-values", "off,torch");
        parameters.set("max-num-focus-areas", 1);
        return parameters;
    }

    @Implementation
    @Override
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
        this.callback = callback;
        buffers.clear();
    }

    @Implementation
    @Override
    protected void addCallbackBuffer(byte[] buffer) {
        buffers.add(buffer);
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        if (!filming) {
            filming = true;
            handler.postDelayed(this::deliverFrame, 100);
        }
    }

    @Implementation
    @Override
    protected void stopPreview() {
        super.stopPreview();
        filming = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Implementation
    @Override
    protected void release() {
        stopPreview();
        super.release();
    }

    private void deliverFrame() {
        if (!filming) return;
        Camera.Size size = getParameters().getPreviewSize();
        if (callback != null && !buffers.isEmpty()) {
            byte[] buffer = buffers.poll();
            int[] pixels = pixels(size.width, size.height);
            for (int i = 0; i < pixels.length; i++) {
                int c = pixels[i];
                buffer[i] = (byte) ((((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000);
            }
            for (int i = pixels.length; i < pixels.length * 3 / 2 && i < buffer.length; i++) buffer[i] = (byte) 128;
            callback.onPreviewFrame(buffer, camera);
        }
        handler.postDelayed(this::deliverFrame, 100);
    }

    private static int[] pixels(int width, int height) {
        int[] pixels = new int[width * height];
        Bitmap scene = uvLight ? uvScene : SceneCamera.scene;
        if (scene != null) Bitmap.createScaledBitmap(scene, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        handler.post(() -> callback.onAutoFocus(true, camera));
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        Bitmap picture = Bitmap.createBitmap(pixels(size.width, size.height), size.width, size.height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        filming = false;
        handler.post(() -> {
            if (shutter != null) shutter.onShutter();
            if (jpeg != null) jpeg.onPictureTaken(out.toByteArray(), camera);
        });
    }
}
