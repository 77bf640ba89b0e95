/*
 * Tests of database preparation and auto-update run against a local DatabaseServer rooted in a
 * temporary folder, where setUp copies the bundled db.dat under Full, the ID the tests pass.
 * prepare runs either call with a completion that stores success and error and appends each
 * progress value, then idles until it answers. Tests check files under the native wrapper's
 * rootFilePath.
 */
package com.ralnevio.documentreader.api;

import com.ralnevio.core.NativeWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.DatabaseServer;
import standin.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DatabaseServer server;
    private File served;
    /**
     * Not cleared between calls in one test, so the last entry always belongs to the latest
     * prepare.
     */
    private final List<Integer> progress = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestReader.reset();
        TestReader.initialize(RuntimeEnvironment.getApplication());
        served = new File(folder.newFolder("Full"), "db.dat");
        Files.copy(Paths.get("stubs/standin/db.dat"), served.toPath());
        server = new DatabaseServer(folder.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object[] prepare(String manifest, boolean update) throws Exception {
        // answer[0] stays null until the completion runs, which is what prepare polls for.
        Object[] answer = new Object[2];
        DocumentReader.DocumentReaderPrepareCompletion completion = new DocumentReader.DocumentReaderPrepareCompletion() {
            @Override
            public void onPrepareCompleted(boolean success, String error) {
                answer[0] = success;
                answer[1] = error;
            }

            @Override
            public void onPrepareProgressChanged(int value) {
                progress.add(value);
            }
        };
        if (update) DocumentReader.Instance().runAutoUpdate(RuntimeEnvironment.getApplication(), manifest, completion);
        else DocumentReader.Instance().prepareDatabase(RuntimeEnvironment.getApplication(), manifest, completion);
        // Idles up to 10 s, as the download and checks run while the looper idles.
        assertTrue(Host.idleUntil(() -> answer[0] != null, 10000));
        return answer;
    }

    private static File root(String name) {
        return new File(NativeWrapper.getNativeWrapper().rootFilePath, name);
    }

    @Test
    public void anAutoUpdateIsPutInPlaceByTheNextPrepare() throws Exception {
        assertEquals(true, prepare("Full", false)[0]);
        // The last progress value of a full prepare is 100.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        // Removing the installed file shows which files the auto-update and next prepare create.
        root("db.dat").delete();

        assertEquals(true, prepare("Full", true)[0]);
        // The update stores the served bytes under update/ and does not replace the root copy.
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(root("update/db.dat").toPath()));
        assertFalse(root("db.dat").exists());

        // The next prepare moves update/db.dat into place and reports it with this message.
        assertEquals("Database is ready", prepare("Full", false)[1]);
        assertTrue(root("db.dat").exists());
        assertFalse(root("update/db.dat").exists());
    }

    @Test
    public void aWrongHashLeavesNoDatabase() throws Exception {
        // Overwriting the served bytes breaks their hash, so the download must fail and leave
        // nothing installed.
        Files.write(served.toPath(), "changed after the hash was made".getBytes());
        Object[] answer = prepare("Full", false);
        assertEquals(false, answer[0]);
        assertEquals("Error during downloading database, incorrect checksum value", answer[1]);
        assertFalse(root("db.dat").exists());
    }

    @Test
    public void anUnknownManifestReportsItsError() throws Exception {
        Object[] answer = prepare("Unknown", false);
        assertEquals(false, answer[0]);
        assertEquals("Couldn't find any database description for this ID", answer[1]);
    }
}
