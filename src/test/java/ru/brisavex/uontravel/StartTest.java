/*
 * Checks the start when the recognition engine refuses the licence: the error dialog shows
 * error_init_regula, the reader isn't ready, and the scenario names still arrive.
 */
package ru.brisavex.uontravel;

import android.widget.TextView;

import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.TestReader;
import com.ralnevio.documentreader.api.results.DocumentReaderScenario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheLicenceRefusal() throws Exception {
        TestReader.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.idleUntil(() -> Host.dialog() != null, 10000));

        TextView message = Host.dialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.error_init_regula), message.getText().toString());
        assertFalse(DocumentReader.Instance().getDocumentReaderIsReady());
        List<String> names = new ArrayList<>();
        for (DocumentReaderScenario scenario : DocumentReader.Instance().availableScenarios) {
            names.add(scenario.name);
        }
        // An exact ordered comparison, so both order and count matter. Engine's initialize answer
        // lists the first five names in this order beside its licence refusal.
        assertEquals(Arrays.asList("Ocr", "Mrz", "Barcode", "Locate", "UVTorch", "Capture"), names);
    }
}
