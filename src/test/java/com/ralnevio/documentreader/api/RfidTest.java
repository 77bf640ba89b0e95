package com.ralnevio.documentreader.api;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralnevio.documentreader.api.nfc.EmptyTag;
import com.ralnevio.documentreader.api.nfc.IsoDepUniversalWrapper;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.ArrayList;
import java.util.List;

import standin.Host;
import standin.PassportChip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RfidTest {

    private final TestReader.Actions actions = new TestReader.Actions();

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        PassportChip.inField = null;
        TestReader.reset();
        TestReader.initialize(RuntimeEnvironment.getApplication());
    }

    private static IsoDep isoDep(PassportChip chip) {
        return IsoDep.get((Tag) chip.discovered().getParcelableExtra(NfcAdapter.EXTRA_TAG));
    }

    private List<Integer> notifications() {
        List<Integer> seen = new ArrayList<>();
        for (Object[] a : actions) {
            if ((int) a[0] == 5) seen.add(((DocumentReaderResults) a[1]).documentReaderNotification.code);
        }
        return seen;
    }

    @Test
    public void readingAChipGivesDg1FieldsAndProgress() throws Exception {
        DocumentReader.Instance().readRFID(isoDep(new PassportChip(TestReader.TD3)), actions);
        DocumentReaderResults results = (DocumentReaderResults) actions.waitFor(1)[1];
        assertEquals(1, results.rfidResult);
        assertEquals("L898902C3", results.getTextFieldValueByType(2, 0, 102));
        assertTrue(notifications().containsAll(java.util.Arrays.asList(0x30017, 0x30001)));
    }

    @Test
    public void aTagThatAnswersNothingIsReadThroughTheSenderAndTheRequestHook() throws Exception {
        List<String> asked = new ArrayList<>();
        DocumentReader.Instance().universalDataTransceiver.nfcTag = new IsoDepUniversalWrapper(isoDep(new PassportChip(TestReader.TD1)));
        DocumentReader.Instance().readRFID(new EmptyTag(), actions, oid -> {
            asked.add(oid);
            return oid;
        });
        DocumentReaderResults results = (DocumentReaderResults) actions.waitFor(1)[1];
        assertEquals("D23145890", results.getTextFieldValueByType(2, 0, 102));
        assertTrue(asked.get(0).contains("ePassportDataGroups"));
    }

    @Test
    public void aChipWithoutTheApplicationOrAnswerFails() throws Exception {
        DocumentReader.Instance().readRFID(isoDep(new PassportChip(null)), actions);
        assertEquals(2, ((DocumentReaderResults) actions.waitFor(1)[1]).rfidResult);
        actions.clear();
        IsoDep lost = isoDep(new PassportChip(TestReader.TD3));
        PassportChip.inField = null;
        DocumentReader.Instance().readRFID(lost, actions);
        assertEquals(3, ((DocumentReaderResults) actions.waitFor(1)[1]).rfidResult);
    }

    private RfidActivity startReader() throws Exception {
        DocumentReader.Instance().startRFIDReader(actions);
        return (RfidActivity) Host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void bring(Activity reader, PassportChip chip) {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(reader, chip.discovered());
    }

    @Test
    public void theReaderScreenReadsTheChipAndCloses() throws Exception {
        RfidActivity reader = startReader();
        assertEquals(reader, shadowOf(NfcAdapter.getDefaultAdapter(reader)).getEnabledActivity());
        bring(reader, new PassportChip(TestReader.TD3));
        TextView status = reader.findViewById(R.id.rfidStatus);
        assertTrue(Host.idleUntil(() -> reader.getString(R.string.RSDT_RFID_READING_FINISHED).equals(status.getText().toString()), 10000));
        ListView finished = reader.findViewById(R.id.finishedDatagroupsLv);
        assertEquals("EF.COM", finished.getAdapter().getItem(0));
        assertEquals("DG1", finished.getAdapter().getItem(1));
        assertEquals(1, actions.waitFor(1)[0]);
        assertTrue(reader.isFinishing());
    }

    @Test
    public void aFailingChipShowsTheErrorRetriesAndSkipCancels() throws Exception {
        RfidActivity reader = startReader();
        bring(reader, new PassportChip(null));
        TextView status = reader.findViewById(R.id.rfidStatus);
        String failed = reader.getString(R.string.RFID_Error_Failed) + "\n" + reader.getString(R.string.strRfidApplicationNotFound);
        assertTrue(Host.idleUntil(() -> failed.equals(status.getText().toString()), 10000));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.skipRfidBtn).getVisibility());
        assertTrue(Host.idleUntil(() -> reader.getString(R.string.strPlacePhoneOnDoc).equals(status.getText().toString()), 5000));

        reader.findViewById(R.id.skipRfidBtn).performClick();
        assertEquals(2, actions.waitFor(2)[0]);
        assertTrue(reader.isFinishing());
    }

    @Test
    public void nfcOffShowsTheEnableButtonAndStopClosesTheReader() throws Exception {
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(false);
        RfidActivity reader = startReader();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.enableNfcBtn).getVisibility());
        DocumentReader.Instance().stopRFIDReader();
        assertTrue(Host.idleUntil(reader::isFinishing, 2000));
    }

    @Test
    public void noNfcAndNoAuthenticatorEndsWithItsMessage() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(false);
        RfidActivity reader = startReader();
        assertTrue(((String) actions.waitFor(3)[2]).contains("uvTorchEnable"));
        assertTrue(reader.isFinishing());
    }
}
