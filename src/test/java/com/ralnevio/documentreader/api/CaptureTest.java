/*
 * Robolectric tests cover the camera scanning screen: status hints, close, capture, torch and
 * frame buttons, focus areas, multipage skipping, a denied camera permission, and customization.
 * setUp grants the camera, initializes TestReader, installs the database and selects "Ocr".
 * tearDown turns off the multipage, picture-on-bounds and frame-button flags and clears the custom
 * status that single tests set. Scenes go to the camera through TestReader.showScanner or
 * SceneCamera.film, and outcomes come back through Actions.waitFor as {action, results, error}.
 */
package com.ralnevio.documentreader.api;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.widget.TextView;

import com.ralnevio.common.CameraFragment;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.documentreader.api.utils.DrawRectangleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.Host;
import standin.SceneCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    private final TestReader.Actions actions = new TestReader.Actions();

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestReader.reset();
        TestReader.initialize(RuntimeEnvironment.getApplication());
        TestReader.installDatabase();
        DocumentReader.Instance().processParams().scenario = "Ocr";
    }

    @After
    public void tearDown() {
        DocumentReader.Instance().processParams().multipageProcessing = false;
        DocumentReader.Instance().functionality().setPictureOnBoundsReady(false);
        DocumentReader.Instance().functionality().setShowChangeFrameButton(false);
        ParamsCustomization.Instance().setStatus(null);
    }

    /** Taps a button the screen shows. */
    private static void tap(Activity activity, int id) {
        // performClick also works on views the user cannot see, so the button must be shown before
        // it is clicked.
        assertTrue(activity.findViewById(id).isShown());
        activity.findViewById(id).performClick();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there; setAccessible lets a private field be read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void hintsFollowTheDocumentUntilItIsRead() throws Exception {
        // A 0.6f scene is too small to read, which drives the size hint.
        CaptureActivity2 activity = TestReader.showScanner(TestReader.scene(TestReader.TD3, 0.6f), actions);
        TextView status = activity.findViewById(R.id.currentStatusPortTv);
        DrawRectangleView frame = activity.findViewById(R.id.overlayFrameView);
        // Polls up to 10 s, since the hint appears only after some frames have been analysed.
        assertTrue(Host.idleUntil(() -> activity.getString(R.string.strDocumentTooSmall).equals(status.getText().toString()), 10000));
        assertEquals(1, frame.getTag());

        // Filming the same document at 0.8f lets the reading finish.
        SceneCamera.film(TestReader.scene(TestReader.TD3, 0.8f));
        DocumentReaderResults results = (DocumentReaderResults) actions.waitFor(1)[1];
        assertEquals("L898902C3", results.getTextFieldValueByType(2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCloseButtonCancels() throws Exception {
        CaptureActivity2 activity = TestReader.showScanner(null, actions);
        tap(activity, R.id.exitBtn);
        actions.waitFor(2);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCaptureScenarioReadsThePictureOfTheCaptureButton() throws Exception {
        DocumentReader.Instance().processParams().scenario = "Capture";
        CaptureActivity2 activity = TestReader.showScanner(TestReader.scene(TestReader.TD3, 0.8f), actions);
        // In the Capture scenario the picture comes from the capture button, not from reading
        // frames.
        tap(activity, R.id.captureBtn);
        DocumentReaderResults results = (DocumentReaderResults) actions.waitFor(1)[1];
        // The image field of type 207 is expected to be 800 pixels wide.
        assertEquals(800, results.getGraphicFieldImageByType(207).getWidth());
    }

    @Test
    public void aPictureIsTakenOnceTheDocumentIsLocated() throws Exception {
        // With this flag no button is tapped: the screen takes the picture itself once the
        // document is found.
        DocumentReader.Instance().functionality().setPictureOnBoundsReady(true);
        TestReader.showScanner(TestReader.scene(TestReader.TD3, 0.8f), actions);
        DocumentReaderResults results = (DocumentReaderResults) actions.waitFor(1)[1];
        assertEquals("L898902C3", results.getTextFieldValueByType(2));
        // The automatic picture must not leave the scenario changed.
        assertEquals("Ocr", DocumentReader.Instance().processParams().scenario);
    }

    @Test
    public void theTorchAndTheFrameButtonsSwitch() throws Exception {
        // Set before the screen opens so the frame button is created visible.
        DocumentReader.Instance().functionality().setShowChangeFrameButton(true);
        CaptureActivity2 activity = TestReader.showScanner(null, actions);
        Object fragment = activity.getSupportFragmentManager().findFragmentByTag("cameraFragmentTag");
        // The camera sits in a private field of the fragment, reached by reflection.
        Camera camera = (Camera) field(fragment, "mCamera");
        tap(activity, R.id.lightBtn);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        tap(activity, R.id.lightBtn);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        DrawRectangleView frame = activity.findViewById(R.id.overlayFrameView);
        // A copy, so the later comparison still holds if getClippingRect hands back the view's own
        // Rect.
        Rect document = new Rect(frame.getClippingRect());
        tap(activity, R.id.changeFrameBtn);
        // The first tap widens the frame and the second must restore the exact document rectangle.
        assertTrue(frame.getClippingRect().width() > document.width());
        tap(activity, R.id.changeFrameBtn);
        assertEquals(document, frame.getClippingRect());
    }

    @Test
    public void focusingOnARegionSetsThatAreaOfTheView() throws Exception {
        CaptureActivity2 activity = TestReader.showScanner(null, actions);
        CameraFragment fragment = (CameraFragment) activity.getSupportFragmentManager().findFragmentByTag("cameraFragmentTag");
        Camera camera = (Camera) field(fragment, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Arguments are x, y, width and height, so this is the central half of the preview; for a
        // 640x480 preview it spans 160..480 by 120..360, which in the camera's -1000..1000 focus
        // space is -500..500 on both axes.
        fragment.autoFocus(size.width / 4, size.height / 4, size.width / 2, size.height / 2, null);
        assertEquals(new Rect(-500, -500, 500, 500), camera.getParameters().getFocusAreas().get(0).rect);
    }

    @Test
    public void aTwoPageDocumentAsksForTheNextPageAndSkipEnds() throws Exception {
        DocumentReader.Instance().processParams().multipageProcessing = true;
        CaptureActivity2 activity = TestReader.showScanner(TestReader.scene(TestReader.TD1, 0.8f), actions);
        // With multipage on, the first page of the two-page TD1 document ends with action 8 rather
        // than a final result.
        actions.waitFor(8);
        // Gives the screen time to show the skip button before it is tapped.
        Host.idleUntil(() -> false, 100);
        tap(activity, R.id.skipPageBtn);
        // Skipping the second page ends with action 1 and closes the screen.
        actions.waitFor(1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeniedCameraEndsWithItsMessage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // No scene, so no frame could be read even if the camera opened.
        SceneCamera.film(null);
        DocumentReader.Instance().showScanner(actions);
        Activity permissions = Host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The permission screen asks through startActivityForResult; the result is answered with
        // the platform's permission extras, where -1 is PERMISSION_DENIED.
        Intent prompt = shadowOf(permissions).getNextStartedActivityForResult().intent;
        shadowOf(permissions).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1}));
        Activity capture = Host.start(shadowOf(permissions).getNextStartedActivity());
        // The capture screen it then starts ends with action 3, and the error text at index 2 is
        // the no-permission message.
        assertEquals(permissions.getString(R.string.strApplicationDoNotHavePermission), actions.waitFor(3)[2]);
        assertTrue(capture.isFinishing());
    }

    @Test
    public void customizationReachesTheScreenAndStopScannerClosesIt() throws Exception {
        CaptureActivity2 activity = TestReader.showScanner(null, actions);
        ParamsCustomization.Instance().setStatus("Custom status");
        // A short idle lets the changed status reach the open screen.
        Host.idleUntil(() -> false, 50);
        assertEquals("Custom status", ((TextView) activity.findViewById(R.id.mainStatusPortTv)).getText().toString());

        DocumentReader.Instance().stopScanner();
        // stopScanner closes the screen from outside it.
        assertTrue(Host.idleUntil(activity::isFinishing, 2000));
    }
}
