package ru.brisavex.uontravel;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ralnevio.documentreader.api.TestReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void theDrawerSwitchesScreensAndBackLeavesOnlyFromMain() throws Exception {
        MainActivity activity = AppDriver.startBehindTheLicence("key");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        AppDriver.navigate(activity, R.id.nav_item_settings);
        assertEquals(activity.getString(R.string.settings), toolbar.getTitle().toString());
        assertTrue(activity.findViewById(R.id.ed_settings_api_key).isShown());

        drawer.openDrawer(Gravity.START, false);
        Host.idleUntil(() -> false, 100);
        activity.onBackPressed();
        // The drawer slides while the display draws it.
        Host.idleUntil(() -> Host.draw(activity) && !drawer.isDrawerOpen(Gravity.START), 2000);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(activity.getString(R.string.settings), toolbar.getTitle().toString());

        activity.onBackPressed();
        Host.idleUntil(() -> false, 50);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStartAsksForTheCameraThenStorageAndAgainAfterADenialUnlessTheUserSaidNever() throws Exception {
        TestReader.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After a plain denial the system would explain the permission before asking again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, answer(activity, PackageManager.PERMISSION_DENIED));
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, answer(activity, PackageManager.PERMISSION_DENIED));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, answer(activity, PackageManager.PERMISSION_GRANTED));
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

        // "Don't ask again": the system denies at once, and the app stops asking.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        activity.onRequestPermissionsResult(11, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * Answers the pending permission prompt as the user would; returns what it asked for.
     */
    private static String[] answer(MainActivity activity, int result) {
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = prompt.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(activity).receiveResult(prompt.intent, android.app.Activity.RESULT_OK, new android.content.Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        return names;
    }

    @Test
    public void anEmptyKeyBlocksScanningAndPhotos() throws Exception {
        MainActivity activity = AppDriver.startBehindTheLicence("");
        for (int button : new int[]{R.id.bt_main_fragment_scan, R.id.bt_photo_Select}) {
            activity.findViewById(button).performClick();
            Host.idleUntil(() -> false, 50);
            TextView message = Host.dialog().findViewById(android.R.id.message);
            assertEquals(activity.getString(R.string.no_api_key), message.getText().toString());
            Host.dialog().dismiss();
        }
    }
}
