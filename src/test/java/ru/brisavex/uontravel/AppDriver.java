package ru.brisavex.uontravel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.ralnevio.documentreader.api.TestReader;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import ru.brisavex.uontravel.util.SettingsHelper;
import standin.Host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would, with the device's gallery played by the test.
 */
class AppDriver {

    /**
     * Starts the app, sees the licence refused, marks the reader ready, gives the database and the
     * API key, and opens the main screen again through the drawer, which prepares the database.
     */
    static MainActivity startBehindTheLicence(String apiKey) throws Exception {
        return startBehindTheLicence(apiKey, true);
    }

    static MainActivity startBehindTheLicence(String apiKey, boolean installDatabase) throws Exception {
        TestReader.reset();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(Host.idleUntil(() -> Host.dialog() != null, 10000));
        Host.dialog().dismiss();
        TestReader.markReady();
        if (installDatabase) TestReader.installDatabase();
        SettingsHelper.setAPIKey(activity, apiKey);
        navigate(activity, R.id.nav_item_settings);
        navigate(activity, R.id.nav_item_main);
        return activity;
    }

    static void navigate(MainActivity activity, int item) throws Exception {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(item, 0);
        Host.idleUntil(() -> false, 50);
    }

    /** Taps the photo button and picks the image in the gallery. */
    static void pickPhoto(MainActivity activity, Bitmap image) throws Exception {
        File file = new File(activity.getCacheDir(), "document.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.bt_photo_Select).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        Uri uri = Uri.parse("content://gallery/images/1");
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return file.getPath();
            }

            @Override
            public void close() {
            }
        });
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The next activity the given one starts, waiting for it. */
    static Intent nextStarted(Activity activity, Class<?> type) throws Exception {
        AtomicReference<Intent> started = new AtomicReference<>();
        Host.idleUntil(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) started.set(intent);
            return started.get() != null;
        }, 10000);
        return started.get();
    }

    /** The texts of the views under the given one. */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
