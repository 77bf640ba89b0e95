/*
 * Robolectric tests drive the scanner and RFID reader screens through a BLE device manager whose
 * static fields (inRange, card) and calls (outOfRange, backInRange, place) set what the device
 * reports. setUp grants the camera, switches Bluetooth and NFC hardware on, clears any card,
 * initializes TestReader, turns the authenticator on and picks the "UVTorch" scenario. tearDown
 * turns the authenticator off again. Each test opens a screen, waits on the shared Actions
 * completion for an action code, then checks the results, the device dialog or that the activity
 * is finishing.
 */
package com.ralnevio.documentreader.api;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralnevio.btdevice.RegulaBleManager;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;


import standin.Host;
import standin.PassportChip;
import standin.SceneCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleTest {

    /**
     * Collects completion calls; waitFor(code) returns that call's {action, results, error}
     * arguments, which is why index 1 is cast to results.
     */
    private final TestReader.Actions actions = new TestReader.Actions();

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // Static fields outlive a single test in the same JVM, so the device is put back in range
        // with no card each time.
        RegulaBleManager.inRange = true;
        RegulaBleManager.card = null;
        TestReader.reset();
        TestReader.initialize(RuntimeEnvironment.getApplication());
        DocumentReader.Instance().functionality().setUseAuthenticator(true);
        // Only the first test reads a document, so this scenario is what makes it ask for a UV
        // frame.
        DocumentReader.Instance().processParams().scenario = "UVTorch";
    }

    @After
    public void tearDown() {
        DocumentReader.Instance().functionality().setUseAuthenticator(false);
    }

    /** The scene under UV: paper that doesn't glow is dark. */
    private static Bitmap dark(Bitmap scene, float brightness) {
        Bitmap uv = Bitmap.createBitmap(scene.getWidth(), scene.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        // Scales red, green and blue by brightness and keeps alpha at 1, so with 0.2f a white
        // channel of 255 drops to 51.
        matrix.setScale(brightness, brightness, brightness, 1);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // The filter acts only while drawing, so the scene is painted through the paint onto the
        // new bitmap and the scene itself is left as it was.
        new Canvas(uv).drawBitmap(scene, 0, 0, paint);
        return uv;
    }

    @Test
    public void theUvTorchChecksThePaperOfTheReadDocument() throws Exception {
        // 0.8f is a size the reader reads, unlike the 0.6f scene that CaptureTest sees hinted as
        // too small.
        Bitmap scene = TestReader.scene(TestReader.TD3, 0.8f);
        // The camera gets a separate frame for UV light, the same scene dimmed to a fifth of its
        // brightness.
        SceneCamera.filmUnderUv(dark(scene, 0.2f));
        CaptureActivity2 activity = TestReader.showScanner(scene, actions);
        // With the device in range, the battery icon shows and the BLE icon uses its connected
        // drawable.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.batteryRightIv).getVisibility());
        assertEquals(R.drawable.ble_connected, shadowOf(((ImageView) activity.findViewById(R.id.bleStateRightIv)).getDrawable()).getCreatedFromResId());

        DocumentReaderResults results = (DocumentReaderResults) actions.waitFor(1)[1];
        // The dimmed UV frame is expected to yield a first authenticity check with type 1 and
        // status 1.
        assertEquals(1, results.authenticityResult.checks.get(0).type);
        assertEquals(1, results.authenticityResult.checks.get(0).status);
        assertEquals("L898902C3", results.getTextFieldValueByType(2));
        // After it delivers the results, the screen finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLostLinkShowsTheHelpDialogUntilItConnectsAgainAndDismissingItCancels() throws Exception {
        // A null scene gives nothing to read, so the scanner stays open while the link is tested.
        CaptureActivity2 activity = TestReader.showScanner(null, actions);
        RegulaBleManager.outOfRange();
        // The fragment does not exist until the first loss, hence the null check; idleUntil runs
        // the looper until the condition holds or 2000 ms pass.
        assertTrue(Host.idleUntil(() -> activity.btDeviceHelpFragment != null && activity.btDeviceHelpFragment.isVisible(), 2000));
        RegulaBleManager.backInRange();
        assertTrue(Host.idleUntil(() -> !activity.btDeviceHelpFragment.isVisible(), 2000));
        // Reconnecting only hides the dialog; the scanner keeps running.
        assertFalse(activity.isFinishing());

        RegulaBleManager.outOfRange();
        assertTrue(Host.idleUntil(() -> activity.btDeviceHelpFragment.isVisible(), 2000));
        // Dismissing the dialog by hand ends the session with action 2 and closes the scanner.
        activity.btDeviceHelpFragment.dismiss();
        actions.waitFor(2);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bluetoothOffShowsTheHelpDialog() throws Exception {
        // Bluetooth is off before the screen starts, so the dialog is expected at once, without
        // idling.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        CaptureActivity2 activity = TestReader.showScanner(null, actions);
        assertTrue(activity.btDeviceHelpFragment.isVisible());
    }

    @Test
    public void theBleReaderReadsTheChipWhenNfcIsOff() throws Exception {
        // With NFC switched off, the chip can only be reached through the BLE reader.
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(false);
        RegulaBleManager.card = new PassportChip(TestReader.TD3);

        DocumentReader.Instance().startRFIDReader(actions);
        // startRFIDReader only queues an intent; Host.start builds the reader activity from it.
        RfidActivity reader = (RfidActivity) Host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        readOnTheAtr(reader);

        DocumentReaderResults results = (DocumentReaderResults) actions.waitFor(1)[1];
        assertEquals(1, results.rfidResult);
        assertTrue(reader.isFinishing());
        // Once done, the reader must have dropped the BLE link and left no NFC tag behind.
        assertFalse(reader.bleManager.isConnected());
        assertNull(DocumentReader.Instance().universalDataTransceiver.nfcTag);
    }

    /** The card's ATR relaunches the reader screen, which then reads through the BLE reader. */
    private static void readOnTheAtr(RfidActivity reader) throws Exception {
        Intent relaunch = null;
        // Up to 100 rounds of 20 ms of idling, about two seconds, waiting for the reader to start
        // its relaunch intent.
        for (int i = 0; i < 100 && relaunch == null; i++) {
            Host.idleUntil(() -> false, 20);
            relaunch = shadowOf(reader).getNextStartedActivity();
        }
        // Delivers the relaunch to the running activity as onNewIntent, the way the platform would
        // for a relaunched screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(reader, relaunch);
    }

    @Test
    public void withoutNfcTheBleReaderReadsACardLaidOnItLater() throws Exception {
        // Without NFC hardware the reader connects to the BLE device first and waits for a card.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        DocumentReader.Instance().startRFIDReader(actions);
        RfidActivity reader = (RfidActivity) Host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The card is placed only once the link is up, so its ATR arrives over a live connection.
        assertTrue(Host.idleUntil(() -> reader.bleManager != null && reader.bleManager.isConnected(), 2000));
        RegulaBleManager.place(new PassportChip(TestReader.TD3));
        readOnTheAtr(reader);
        assertEquals(1, ((DocumentReaderResults) actions.waitFor(1)[1]).rfidResult);
    }
}
