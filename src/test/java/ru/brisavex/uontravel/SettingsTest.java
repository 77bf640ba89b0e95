/*
 * Tests the settings screen reached from the main screen's navigation: saving the typed API key,
 * keeping an unsaved edit across recreation, and filling the key from a QR code scanned in a
 * separate activity. Each test goes through settings(), which starts the main activity with
 * permissions already granted, dismisses the dialog raised at start and opens the settings item.
 */
package ru.brisavex.uontravel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.ralnevio.documentreader.api.TestReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ru.brisavex.uontravel.util.SettingsHelper;
import standin.Host;
import standin.SceneCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static MainActivity settings(ActivityController<MainActivity> controller) throws Exception {
        TestReader.reset();
        // The user has answered the permission prompts, so none is pending when the screen is
        // recreated.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = controller.setup().get();
        // The start raises a dialog, which StartTest shows is the licence refusal; it is dismissed
        // before navigating to settings.
        Host.idleUntil(() -> Host.dialog() != null, 10000);
        Host.dialog().dismiss();
        AppDriver.navigate(activity, R.id.nav_item_settings);
        return activity;
    }

    @Test
    public void saveStoresTheTypedKeyAndAnUnsavedEditSurvivesRecreation() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = settings(controller);
        ((EditText) activity.findViewById(R.id.ed_settings_api_key)).setText("typed");
        activity.findViewById(R.id.bt_settings_save).performClick();
        // Read right after the click with no idling, so the key must already be stored when the
        // click returns.
        assertEquals("typed", SettingsHelper.getAPIKey(activity));
        TextView message = Host.dialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.save_done), message.getText().toString());
        Host.dialog().dismiss();

        ((EditText) activity.findViewById(R.id.ed_settings_api_key)).setText("unsaved");
        controller.recreate();
        // A short idle lets the recreated screen finish restoring before the field is read from
        // the controller's new activity rather than the old reference.
        Host.idleUntil(() -> false, 50);
        assertEquals("unsaved", ((EditText) controller.get().findViewById(R.id.ed_settings_api_key)).getText().toString());
    }

    @Test
    public void theQrCodeFillsTheFieldAndCancellingLeavesIt() throws Exception {
        MainActivity activity = settings(Robolectric.buildActivity(MainActivity.class));
        EditText field = activity.findViewById(R.id.ed_settings_api_key);
        field.setText("before");

        activity.findViewById(R.id.bt_settings_scan_code).performClick();
        // Robolectric only records the request, so the scanner is started by hand from its intent
        // after the QR scene is filmed.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        SceneCamera.film(TestReader.barcode("scanned-key", BarcodeFormat.QR_CODE, 300, 300));
        Activity scanner = Host.start(request.intent);
        assertTrue(Host.idleUntil(scanner::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Feeds the scanner's own result code and intent back to the settings screen, as the
        // system would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("scanned-key", field.getText().toString());

        // A cancelled result on the same request, with an empty intent, must leave the scanned key
        // in place.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("scanned-key", field.getText().toString());
    }
}
