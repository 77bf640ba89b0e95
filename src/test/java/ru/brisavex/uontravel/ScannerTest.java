/*
 * Follows a camera scan from the main screen's scan button to the result screen under Robolectric.
 * Robolectric records each started intent without launching it, so the test starts the permission
 * screen and then the capture screen by hand through Host, each from the intent the screen before
 * it asked for.
 */
package ru.brisavex.uontravel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.documentreader.api.CaptureActivity2;
import com.ralnevio.documentreader.api.TestReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;
import standin.SceneCamera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    @Test
    public void theScanButtonReadsTheDocumentFromTheCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = AppDriver.startBehindTheLicence("key");
        SceneCamera.film(TestReader.scene(TestReader.TD3, 0.8f));
        activity.findViewById(R.id.bt_main_fragment_scan).performClick();
        Activity permissions = Host.start(AppDriver.nextStarted(activity, CameraPermissionsActivity.class));
        Activity capture = Host.start(AppDriver.nextStarted(permissions, CaptureActivity2.class));
        // Waits for the capture screen to finish itself, with 20000 as Host.idleUntil's bound.
        // ResultActivity is then looked for among what the main activity started, not the capture
        // screen.
        assertTrue(Host.idleUntil(capture::isFinishing, 20000));

        Intent intent = AppDriver.nextStarted(activity, ResultActivity.class);
        assertNotNull(intent);
        ResultActivity results = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        String texts = AppDriver.texts(results.findViewById(R.id.rl_result_results));
        assertTrue(texts, texts.contains("document_number\nL898902C3\n"));
    }
}
