/*
 * Sends a read passport from the result screen to an ApiServer that knows only the key "key", and
 * checks three outcomes. A known key gives one stored post and a finished screen, an unknown key
 * gives an error toast and the screen stays, and a post still arrives after the screen is
 * recreated mid-send.
 */
package ru.brisavex.uontravel;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.ralnevio.documentreader.api.TestReader;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SendTest {

    /**
     * Made fresh before each test and stopped after it, so the passport list for "key" starts
     * empty in every test.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer("key");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Shared by all three tests: it picks a photo holding the TD3 document as a PDF_417 barcode,
     * builds the ResultActivity the main activity asks for, and clicks send. The controller is
     * returned so a test can recreate the screen.
     */
    private ActivityController<ResultActivity> resultsOfAPhoto(String apiKey) throws Exception {
        MainActivity activity = AppDriver.startBehindTheLicence(apiKey);
        AppDriver.pickPhoto(activity, TestReader.barcode(TestReader.TD3, BarcodeFormat.PDF_417, 600, 300));
        Intent intent = AppDriver.nextStarted(activity, ResultActivity.class);
        ActivityController<ResultActivity> results = Robolectric.buildActivity(ResultActivity.class, intent).setup();
        results.get().findViewById(R.id.bt_result_send).performClick();
        return results;
    }

    @Test
    public void sendingPostsThePassportAndClosesTheResults() throws Exception {
        ResultActivity results = resultsOfAPhoto("key").get();
        assertTrue(Host.texts(results).contains(results.getString(R.string.sending)));
        assertTrue(Host.idleUntil(results::isFinishing, 10000));

        assertEquals(1, server.passports("key").size());
        JSONArray elements = server.passports("key").get(0).getJSONArray("elements");
        String sent = elements.toString();
        assertTrue(sent, sent.contains("{\"name\":\"document_number\",\"value\":\"L898902C3\"}"));
    }

    @Test
    public void anUnknownKeyToastsTheErrorAndStays() throws Exception {
        ResultActivity results = resultsOfAPhoto("unknown").get();
        // ApiServer answers 401 for a key it wasn't given. Any toast ends the wait, and the next
        // check then requires that toast to carry the error string.
        assertTrue(Host.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));
        assertEquals(results.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(results.isFinishing());
    }

    @Test
    public void turningTheScreenWhileSendingStillSends() throws Exception {
        ActivityController<ResultActivity> results = resultsOfAPhoto("key");
        results.recreate();
        assertTrue(Host.idleUntil(() -> server.passports("key").size() == 1, 10000));
        // The answer reaches the old screen's fragment, now detached, after this.
        Host.idleUntil(() -> false, 500);
    }
}
