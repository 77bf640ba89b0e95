package ru.brisavex.uontravel;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralnevio.common.CameraCallbacks;
import com.ralnevio.common.CameraFragment;
import com.ralnevio.common.enums.CommonKeys;

/**
 * Shows the camera and reads a QR code from its preview frames. The text goes back in the
 * "result" extra with RESULT_OK; back cancels.
 */
public class CodeScanActivity extends AppCompatActivity implements CameraCallbacks {

    private CameraFragment cameraFragment;
    private boolean found;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraFragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putInt(CommonKeys.CAMERA_ID, -1);
        cameraFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, cameraFragment).commit();
    }

    @Override
    public void onCameraOpened(boolean useCorrectOrientation) {
    }

    /**
     * Frames come in NV21, whose first width x height bytes are the luminance plane. A frame
     * without a code is skipped.
     */
    @Override
    public void onFrame(byte[] frame) {
        if (found) return;
        int width = cameraFragment.getFrameWidth();
        int height = cameraFragment.getFrameHeight();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            found = true;
            setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
            finish();
        } catch (Exception e) {
            // no code in this frame
        }
    }

    @Override
    public boolean isFocusMoving() {
        return false;
    }
}
