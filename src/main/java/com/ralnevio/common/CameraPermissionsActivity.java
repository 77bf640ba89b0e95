/*
 * Gates the camera screen on the runtime CAMERA permission. onCreate either forwards at once when
 * the permission is already held or asks for it, and onRequestPermissionsResult forwards the
 * user's answer. Both paths end in startCameraActivity, which closes this activity.
 */
package com.ralnevio.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.ralnevio.common.enums.CommonKeys;

/**
 * Checks or requests the camera permission, then starts the "camActivityType" class with the
 * camera id and the answer, and finishes.
 */
public class CameraPermissionsActivity extends Activity {

    private static final int CAMERA_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCameraActivity(true);
        } else if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, counts as denied; the request
        // code is not checked.
        startCameraActivity(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    private void startCameraActivity(boolean granted) {
        Intent intent = new Intent(this, (Class<?>) getIntent().getSerializableExtra("camActivityType"));
        // -1 is passed on when the caller gave no camera id.
        intent.putExtra(CommonKeys.CAMERA_ID, getIntent().getIntExtra(CommonKeys.CAMERA_ID, -1));
        intent.putExtra(CommonKeys.IS_CAMERA_ALLOWED, granted);
        startActivity(intent);
        finish();
    }
}
