/*
 * Tests recognition of still images through TestReader.recognize, which answers {action, results,
 * error}. The images are PDF417 or QR barcodes encoding the TD1, TD2 and TD3 MRZ strings. setUp
 * resets the scenario to "Ocr", the date format to DD.MM.YYYY and clears the field filter, since
 * single tests change them. Other tests cover the Locate and Capture scenarios, frame recognition,
 * two-page documents, unknown scenarios, the thread a not-ready task answers on, and parseResults
 * on raw JSON.
 */
package com.ralnevio.documentreader.api;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.ralnevio.documentreader.api.results.BarcodeData;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.documentreader.api.results.DocumentReaderTextField;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

    @Before
    public void setUp() throws Exception {
        TestReader.reset();
        TestReader.initialize(RuntimeEnvironment.getApplication());
        DocumentReader.Instance().processParams().scenario = "Ocr";
        DocumentReader.Instance().processParams().dateFormat = "DD.MM.YYYY";
        DocumentReader.Instance().processParams().fieldTypesFilter = null;
    }

    /**
     * Returns the first text field of the given type, or null when none matches.
     */
    private static DocumentReaderTextField field(DocumentReaderResults results, int type) {
        for (DocumentReaderTextField field : results.textResult.fields) {
            if (field.fieldType == type) return field;
        }
        return null;
    }

    @Test
    public void eachMrzFormatGivesItsFields() throws Exception {
        // Each case is an MRZ string, the barcode that encodes it and the expected value of field
        // type 2; TD2 and TD1 share that value.
        Object[][] cases = {{TestReader.TD3, BarcodeFormat.PDF_417, "L898902C3"},
                {TestReader.TD2, BarcodeFormat.QR_CODE, "D23145890"}, {TestReader.TD1, BarcodeFormat.QR_CODE, "D23145890"}};
        for (Object[] c : cases) {
            Object[] answer = TestReader.recognize(TestReader.barcode((String) c[0], (BarcodeFormat) c[1], 600, 300));
            DocumentReaderResults results = TestReader.results(answer);
            assertEquals(1, answer[0]);
            assertEquals(c[2], results.getTextFieldValueByType(2));
            assertEquals("Document #", field(results, 2).fieldName);
            // Dates follow the DD.MM.YYYY format from setUp.
            assertEquals("12.08.1974", results.getTextFieldValueByType(4));
            assertEquals("15.04.2012", results.getTextFieldValueByType(5));
            assertEquals("ERIKSSON", results.getTextFieldValueByType(6));
            assertEquals("ANNA MARIA", results.getTextFieldValueByType(7));
            assertEquals(1, field(results, 2).value().validity);
            // The barcode type reported depends on the format: 5 for PDF417, 14 for QR.
            assertEquals(c[1] == BarcodeFormat.PDF_417 ? 5 : 14, results.barcodeResult.fields.get(0).barcodeType);
            assertNotNull(results.documentPosition);
            assertEquals(1, results.getQualityResult(0));
            assertEquals(1, results.getQualityResult(1));
            assertEquals(207, results.graphicResult.fields.get(0).fieldType);
        }
    }

    @Test
    public void aWrongCheckDigitMarksOnlyThatFieldInvalid() throws Exception {
        // Changes the digit after the nine-character number from 6 to 5, so only that field's
        // check fails.
        String wrong = TestReader.TD3.replace("L898902C36", "L898902C35");
        DocumentReaderResults results = TestReader.results(TestReader.recognize(TestReader.barcode(wrong, BarcodeFormat.PDF_417, 600, 300)));
        assertEquals(2, field(results, 2).value().validity);
        assertEquals(0, field(results, 2).status);
        // The date field keeps validity 1 while the whole text result gets status 0.
        assertEquals(1, field(results, 4).value().validity);
        assertEquals(0, results.textResult.status);
    }

    @Test
    public void theFieldFilterAndTheDateFormatApply() throws Exception {
        DocumentReader.Instance().processParams().fieldTypesFilter = new int[]{2, 4};
        DocumentReader.Instance().processParams().dateFormat = "M/D/YY";
        DocumentReaderResults results = TestReader.results(TestReader.recognize(TestReader.barcode(TestReader.TD3, BarcodeFormat.PDF_417, 600, 300)));
        assertEquals(2, results.textResult.fields.size());
        // Only the two filtered types remain, and M/D/YY turns 12.08.1974 into 8/12/74: month
        // without its leading zero, day, two-digit year.
        assertEquals("8/12/74", results.getTextFieldValueByType(4));
    }

    @Test
    public void glaringWhitePaperFailsTheGlareCheck() throws Exception {
        // A mutable copy is needed for setPixel.
        Bitmap glaring = TestReader.barcode(TestReader.TD3, BarcodeFormat.PDF_417, 600, 300).copy(Bitmap.Config.ARGB_8888, true);
        for (int y = 0; y < glaring.getHeight(); y++) {
            for (int x = 0; x < glaring.getWidth(); x++) {
                // Every pixel except those exactly 0xFF141414 becomes opaque white.
                if (glaring.getPixel(x, y) != 0xFF141414) glaring.setPixel(x, y, 0xFFFFFFFF);
            }
        }
        DocumentReaderResults results = TestReader.results(TestReader.recognize(glaring));
        // The test expects quality result 0 to fail while result 1 still passes.
        assertEquals(0, results.getQualityResult(0));
        assertEquals(1, results.getQualityResult(1));
    }

    @Test
    public void anImageWithoutABarcodeFinishesWithoutFields() throws Exception {
        Bitmap blank = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Object[] answer = TestReader.recognize(blank);
        // Finding no barcode still finishes with action 1, just with no fields.
        assertEquals(1, answer[0]);
        assertTrue(TestReader.results(answer).textResult.fields.isEmpty());
        assertNull(TestReader.results(answer).getTextFieldValueByType(2));
    }

    @Test
    public void theLocateScenarioOnlyFindsTheDocumentAndCaptureReturnsTheImage() throws Exception {
        // Locate gives a position but reads no text.
        DocumentReader.Instance().processParams().scenario = "Locate";
        DocumentReaderResults located = TestReader.results(TestReader.recognize(TestReader.barcode(TestReader.TD3, BarcodeFormat.PDF_417, 600, 300)));
        assertNotNull(located.documentPosition);
        assertTrue(located.textResult.fields.isEmpty());
        DocumentReader.Instance().processParams().scenario = "Capture";
        Bitmap image = TestReader.barcode(TestReader.TD3, BarcodeFormat.PDF_417, 600, 300);
        int width = image.getWidth();
        DocumentReaderResults captured = TestReader.results(TestReader.recognize(image));
        // Capture returns the whole image at its input width and no position.
        assertNull(captured.documentPosition);
        assertEquals(width, captured.getGraphicFieldImageByType(207).getWidth());
    }

    @Test
    public void aTwoPageDocumentAsksForTheNextPage() throws Exception {
        // The installed database supplies the document type name and page count.
        TestReader.installDatabase();
        DocumentReader.Instance().processParams().multipageProcessing = true;
        try {
            Bitmap idCard = TestReader.barcode(TestReader.TD1, BarcodeFormat.QR_CODE, 400, 400);
            // A copy goes to recognition, keeping idCard for the second page.
            DocumentReaderResults first = TestReader.results(TestReader.recognize(idCard.copy(Bitmap.Config.ARGB_8888, false)));
            assertEquals("Utopia - Id Card", first.documentType.get(0).name);
            assertEquals(1, first.morePagesAvailable);
            // startNewPage goes before the raw process call so it is taken as the next page.
            DocumentReader.Instance().startNewPage();
            Map<String, Object> second = DocumentReader.Instance().parseResults(
                    DocumentReader.Instance().process(toBytes(idCard), new com.ralnevio.documentreader.api.params.ImageInputParam(400, 400, 254), 12104));
            assertEquals(0, ((DocumentReaderResults) second.get("docReaderResults")).morePagesAvailable);
            assertEquals(1, ((DocumentReaderResults) second.get("docReaderResults")).documentType.get(0).pageIndex);
        } finally {
            // Restored even on failure, since setUp does not reset this flag.
            DocumentReader.Instance().processParams().multipageProcessing = false;
        }
    }

    private static byte[] toBytes(Bitmap bitmap) {
        // Sized from getByteCount and filled with the raw pixels; a 400x400 ARGB_8888 bitmap gives
        // 640,000 bytes.
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    @Test
    public void aFrameWithoutADocumentKeepsTheCameraGoingAndDeinitializeStopsTheReader() throws Exception {
        Bitmap blank = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Object[][] answer = new Object[1][];
        DocumentReader.Instance().recognizeImageFrame(blank, new com.ralnevio.documentreader.api.params.ImageInputParam(300, 200, 254),
                (action, results, error) -> answer[0] = new Object[]{action, results, error});
        assertTrue(standin.Host.idleUntil(() -> answer[0] != null, 10000));
        // A frame with no document answers action 0 rather than ending the session.
        assertEquals(0, answer[0][0]);

        DocumentReader.Instance().deinitializeReader();
        // After deinitializeReader, recognition fails with action 3 and this message.
        Object[] refused = TestReader.recognize(TestReader.barcode(TestReader.TD3, BarcodeFormat.PDF_417, 600, 300));
        assertEquals(3, refused[0]);
        assertEquals("DocumentReader not init", refused[2]);
    }

    @Test
    public void anImageAfterAFrameThatEndedTheSessionLeavesTheNextImageFree() throws Exception {
        Bitmap document = TestReader.barcode(TestReader.TD3, BarcodeFormat.PDF_417, 600, 300);
        TestReader.Actions frame = new TestReader.Actions();
        DocumentReader.Instance().recognizeImageFrame(document.copy(Bitmap.Config.ARGB_8888, false),
                new com.ralnevio.documentreader.api.params.ImageInputParam(600, 300, 254), frame);
        // The frame's task is still running: this image waits for it, and its finished session
        // reports through the frame's completion.
        DocumentReader.Instance().recognizeImage(document.copy(Bitmap.Config.ARGB_8888, false), new TestReader.Actions());
        // The frame's completion gets the finished session with action 1.
        assertEquals(1, frame.waitFor(1)[0]);
        // A new recognition of the same image afterwards succeeds, so nothing from that session is
        // left blocking.
        assertEquals(1, TestReader.recognize(document)[0]);
    }

    @Test
    public void anUnknownScenarioIsReportedOnceAndRecognizesNothing() throws Exception {
        DocumentReader.Instance().processParams().scenario = "NoSuchScenario";
        Bitmap document = TestReader.barcode(TestReader.TD3, BarcodeFormat.PDF_417, 600, 300);
        TestReader.Actions image = new TestReader.Actions(), frame = new TestReader.Actions();
        DocumentReader.Instance().recognizeImage(document.copy(Bitmap.Config.ARGB_8888, false), image);
        // For frames the unsupported scenario is also reported through the false return value.
        assertFalse(DocumentReader.Instance().recognizeImageFrame(document, new com.ralnevio.documentreader.api.params.ImageInputParam(600, 300, 254), frame));
        // The 500 ms idle gives any repeated call time to arrive before the counts are checked.
        standin.Host.idleUntil(() -> false, 500);
        assertEquals(1, image.size());
        assertEquals(1, frame.size());
        assertEquals("This scenario is not supported", image.get(0)[2]);
    }

    @Test
    public void aTaskStartedWhileTheReaderIsNotReadyAnswersOnTheMainThread() throws Exception {
        DocumentReader.Instance().documentReaderIsReady = false;
        AtomicReference<Thread> answeredOn = new AtomicReference<>();
        // A 1x1 image of 4 bytes; the input only needs to reach the task.
        new RecognitionTask(new byte[4], new com.ralnevio.documentreader.api.params.ImageInputParam(1, 1, 254), 12104,
                (action, results, error) -> answeredOn.set(Thread.currentThread())).execute();
        assertTrue(standin.Host.idleUntil(() -> answeredOn.get() != null, 5000));
        // The callback must run on the main looper's thread even though the reader is not ready.
        assertEquals(android.os.Looper.getMainLooper().getThread(), answeredOn.get());
    }

    @Test
    public void resultObjectsKeepTheirValues() throws Exception {
        assertNotNull(new BarcodeData().toJson());
        // 2147483649 is 2^31 + 1, above the int maximum of 2147483647, so the field must hold a
        // long to keep it as 0x80000001.
        assertEquals(0x80000001L, com.ralnevio.documentreader.api.results.rfid.File.fromJson(new JSONObject("{\"PA_Status\":2147483649}")).pAStatus);
    }

    @Test
    public void parseResultsBranches() {
        DocumentReader reader = DocumentReader.Instance();
        // An empty string gives action 1 with "No result".
        Map<String, Object> empty = reader.parseResults("");
        assertEquals(1, empty.get("action"));
        assertEquals("No result", empty.get("error"));

        // An unfinished answer carrying a light type is reported as action 6 and no results.
        Map<String, Object> torch = reader.parseResults("{\"ProcessingFinished\":0,\"lightType\":[6,128]}");
        assertEquals(6, torch.get("action"));
        assertNull(torch.get("docReaderResults"));

        // A ContainerList without a List is reported as action 3.
        Map<String, Object> broken = reader.parseResults("{\"ContainerList\":{}}");
        assertEquals(3, broken.get("action"));

        // Three containers of result types 9, 15 and 85 feed the document type, a text field and
        // the document position.
        Map<String, Object> several = reader.parseResults("{\"ProcessingFinished\":1,\"ContainerList\":{\"List\":["
                + "{\"result_type\":9,\"light\":6,\"page_idx\":0,\"OneCandidate\":{\"ID\":7,\"DocumentName\":\"A\"}},"
                + "{\"result_type\":15,\"light\":6,\"page_idx\":0,\"ListVerifiedFields\":{\"pFieldMaps\":[{\"wFieldType\":2,\"wLCID\":0,\"Field_MRZ\":\"X1\",\"Matrix\":[1,0,0,0,0,0,0,0,0,0]}]}},"
                + "{\"result_type\":85,\"light\":6,\"page_idx\":0,\"DocumentPosition\":{\"Center\":{\"x\":5,\"y\":6}}}]}}");
        DocumentReaderResults results = (DocumentReaderResults) several.get("docReaderResults");
        assertEquals(1, several.get("action"));
        assertEquals("X1", results.getTextFieldValueByType(2));
        assertEquals(7, results.documentType.get(0).documentID);
        assertEquals(6, results.documentPosition.center.y);
        // The raw JSON result keeps all three containers.
        assertEquals(3, results.jsonResult.results.size());
    }
}
