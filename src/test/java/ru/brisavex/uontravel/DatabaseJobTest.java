package ru.brisavex.uontravel;

import com.ralnevio.core.NativeWrapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.DatabaseServer;
import standin.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseJobTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theMainScreenDownloadsTheDatabase() throws Exception {
        File served = new File(folder.newFolder("Full"), "db.dat");
        Files.copy(Paths.get("stubs/standin/db.dat"), served.toPath());
        DatabaseServer server = new DatabaseServer(folder.getRoot());
        try {
            MainActivity activity = AppDriver.startBehindTheLicence("key", false);
            File database = new File(NativeWrapper.getNativeWrapper().rootFilePath, "db.dat");
            assertTrue(Host.idleUntil(database::exists, 10000));
            Host.idleUntil(() -> false, 200);
            assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(database.toPath()));

            activity.findViewById(R.id.bt_main_fragment_scan).performClick();
            assertNotEquals(activity.getString(R.string.init_in_progress), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}
