package ru.brisavex.uontravel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.ralnevio.documentreader.api.TestReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import ru.brisavex.uontravel.util.LcidUtil;
import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Test
    public void aPickedPhotoListsTheFields() throws Exception {
        MainActivity activity = AppDriver.startBehindTheLicence("key");
        AppDriver.pickPhoto(activity, TestReader.barcode(TestReader.TD3, BarcodeFormat.PDF_417, 600, 300));

        Intent intent = AppDriver.nextStarted(activity, ResultActivity.class);
        assertNotNull(intent);
        ResultActivity results = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        String texts = AppDriver.texts(results.findViewById(R.id.rl_result_results));
        assertTrue(texts, texts.contains("document_number\nL898902C3\n"));
    }

    @Test
    public void fieldNamesStayAsciiWhateverTheDeviceLocale() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals("hi_in", LcidUtil.getLcidCountry(0x0439));
            MainActivity activity = AppDriver.startBehindTheLicence("key");
            AppDriver.pickPhoto(activity, TestReader.barcode(TestReader.TD3, BarcodeFormat.PDF_417, 600, 300));
            ResultActivity results = Robolectric.buildActivity(ResultActivity.class, AppDriver.nextStarted(activity, ResultActivity.class)).setup().get();
            String texts = AppDriver.texts(results.findViewById(R.id.rl_result_results));
            assertTrue(texts, texts.contains("issuing_state_code\n"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aPhotoFailingAfterLeavingTheScreenDoesNotCrash() throws Exception {
        MainActivity activity = AppDriver.startBehindTheLicence("key");
        AppDriver.pickPhoto(activity, Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        AppDriver.navigate(activity, R.id.nav_item_settings);
        Host.idleUntil(() -> false, 1000);
        assertTrue(activity.findViewById(R.id.ed_settings_api_key).isShown());
    }

    @Test
    public void aPhotoWithoutADocumentShowsTheError() throws Exception {
        MainActivity activity = AppDriver.startBehindTheLicence("key");
        AppDriver.pickPhoto(activity, Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));

        assertTrue(Host.idleUntil(() -> Host.dialog() != null, 10000));
        TextView message = Host.dialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.error_process_photo), message.getText().toString());
    }
}
