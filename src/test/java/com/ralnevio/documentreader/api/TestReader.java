package com.ralnevio.documentreader.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.ralnevio.core.NativeWrapper;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import standin.Host;
import standin.SceneCamera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a fresh reader each test, marking it ready once the engine stand-in has refused
 * the licence, and documents made at run time.
 */
public class TestReader {

    public static final String TD3 = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<\nL898902C36UTO7408122F1204159ZE184226B<<<<<10";
    public static final String TD2 = "I<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<\nD231458907UTO7408122F1204159<<<<<<<6";
    public static final String TD1 = "I<UTOD231458907<<<<<<<<<<<<<<<\n7408122F1204159UTO<<<<<<<<<<<6\nERIKSSON<<ANNA<MARIA<<<<<<<<<<";

    /**
     * Lets the tasks of an earlier test end, then forgets them, the reader and the native wrapper,
     * which live as long as the process.
     */
    public static void reset() throws Exception {
        for (String name : new String[]{"initializationTask", "dbDownloadTask", "recognitionTask", "rfidReadingTask"}) {
            Field field = DocumentReader.class.getDeclaredField(name);
            field.setAccessible(true);
            AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field.get(null);
            if (task != null) {
                try {
                    task.get(10, TimeUnit.SECONDS);
                } catch (Exception ignored) {
                    // its outcome belongs to the earlier test
                }
            }
            set(DocumentReader.class, name);
        }
        set(DocumentReader.class, "mInstance");
        set(NativeWrapper.class, "instance");
    }

    private static void set(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Only test code does this, after the licence has been refused. */
    public static void markReady() {
        assertFalse(DocumentReader.Instance().getDocumentReaderIsReady());
        DocumentReader.Instance().documentReaderIsReady = true;
    }

    /** Initializes the reader as a caller would, sees the refusal, then marks it ready. */
    public static void initialize(Context context) throws Exception {
        AtomicReference<Boolean> done = new AtomicReference<>();
        DocumentReader.Instance().initializeReader(context, "licence".getBytes(), (success, error) -> done.set(success));
        assertTrue(Host.idleUntil(() -> done.get() != null, 10000));
        assertFalse(done.get());
        markReady();
    }

    /** Puts the stand-in's database where the engine looks for it. */
    public static void installDatabase() throws Exception {
        File root = new File(NativeWrapper.getNativeWrapper().rootFilePath);
        root.mkdirs();
        Files.copy(Paths.get("stubs/standin/db.dat"), new File(root, "db.dat").toPath());
    }

    /** A barcode holding the text, dark on light paper, with a margin. */
    public static Bitmap barcode(String text, BarcodeFormat format, int width, int height) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF141414 : 0xFFEBEBEB);
            }
        }
        return bitmap;
    }

    /** A document on a table, its barcode filling the given share of the camera's view. */
    public static Bitmap scene(String mrz, float share) throws Exception {
        Bitmap scene = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scene);
        canvas.drawColor(Color.rgb(60, 60, 60));
        Bitmap code = barcode(mrz, BarcodeFormat.PDF_417, 600, 200);
        int width = (int) (640 * share), height = (int) (480 * share);
        canvas.drawBitmap(Bitmap.createScaledBitmap(code, width, height, false), (640 - width) / 2f, (480 - height) / 2f, null);
        return scene;
    }

    /** The completions a caller received, each as its action, results and error. */
    public static class Actions extends CopyOnWriteArrayList<Object[]> implements DocumentReader.DocumentReaderCompletion {
        @Override
        public void onCompleted(int action, DocumentReaderResults results, String error) {
            add(new Object[]{action, results, error});
        }

        /** The latest completion with the action, waiting for it. */
        public Object[] waitFor(int action) throws InterruptedException {
            Object[][] found = new Object[1][];
            assertTrue("no action " + action, Host.idleUntil(() -> {
                for (Object[] a : this) if ((int) a[0] == action) found[0] = a;
                return found[0] != null;
            }, 20000));
            return found[0];
        }
    }

    /** Shows the scanner as the library does, with the camera filming the scene. */
    public static CaptureActivity2 showScanner(Bitmap scene, Actions actions) throws Exception {
        SceneCamera.film(scene);
        DocumentReader.Instance().showScanner(actions);
        Activity permissions = Host.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        CaptureActivity2 activity = (CaptureActivity2) Host.start(shadowOf(permissions).getNextStartedActivity());
        Host.idleUntil(() -> false, 1000);
        return activity;
    }

    /** Recognizes the image and waits for the answer. */
    public static Object[] recognize(Bitmap image) throws Exception {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        DocumentReader.Instance().recognizeImage(image, (action, results, error) -> answer.set(new Object[]{action, results, error}));
        assertTrue(Host.idleUntil(() -> answer.get() != null, 10000));
        return answer.get();
    }

    public static DocumentReaderResults results(Object[] answer) {
        return (DocumentReaderResults) answer[1];
    }
}
