/*
 * Hosts a navigation drawer whose items swap MainFragment or SettingsFragment into the content
 * container, while curFragment records which screen is shown so that repeated choices, the back
 * key and the saved state can act on it. On start the activity asks for the camera permission and
 * then for reading external storage, chaining the two requests through onRequestPermissionsResult.
 * Scan results do not stay here: setResultFragment hands the PassportElements to a separate
 * ResultActivity as an intent extra.
 */
package ru.brisavex.uontravel;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.results.DocumentReaderScenario;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import ru.brisavex.uontravel.fragment.MainFragment;
import ru.brisavex.uontravel.fragment.SettingsFragment;
import ru.brisavex.uontravel.model.PassportElements;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request codes for the two permission prompts; onRequestPermissionsResult tells the answers
     * apart by them.
     */
    private static final int CAMERA = 10;
    private static final int READ_FILES = 11;
    /**
     * Screen numbers kept in curFragment and in the saved state under "curFragment"; the fragment
     * setters compare against them.
     */
    public static final int FRAGMENT_MAIN = 1;
    public static final int FRAGMENT_SETTINGS = 2;
    public static final int FRAGMENT_RESULT = 3;

    /**
     * Number of the screen now in the content container. It starts at 0, which matches no screen,
     * so the first setMainFragment call always performs its replace.
     */
    private int curFragment;

    /**
     * Kept as a field so the fragment setters can change the title together with the screen.
     */
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        toolbar = findViewById(R.id.toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation button, and syncState brings its
        // icon in step with the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Set after syncState, which installs the toggle's own icon, so this drawable is the one
        // shown.
        toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);

        // Applied before the first screen is set, so the title and that screen's texts are looked
        // up with this locale.
        setLocale("En_us");
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Only on a fresh start. After recreation the FragmentManager restores the shown fragment
        // itself, and another replace would put a new MainFragment over it; the screen's number
        // and title come back from the saved state.
        if (savedInstanceState == null) setMainFragment();
        else {
            curFragment = savedInstanceState.getInt("curFragment");
            toolbar.setTitle(curFragment == FRAGMENT_SETTINGS ? R.string.settings : R.string.app_name);
        }

        // Starts the permission chain on every creation, including after recreation; permissions
        // already granted are passed over without a prompt.
        requestCameraPermission();
    }

    /**
     * Replaces the locale in the resources' configuration and pushes it back with
     * updateConfiguration; only lookups made afterwards see it, and text already on screen stays
     * as it is.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    //Инициализация Regula!
    private void initDocumentReader()
    {
        InputStream raw = getResources().openRawResource(R.raw.regula);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            int i = raw.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = raw.read();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] license = byteArrayOutputStream.toByteArray();

        DocumentReader.Instance().initializeReader(this, license, new DocumentReader.DocumentReaderInitCompletion() {
            @Override
            public void onInitCompleted(boolean success, String error) {
                if (!success)
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle(R.string.error)
                            .setMessage(R.string.error_license)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                else {
                    for (DocumentReaderScenario scenario : DocumentReader.Instance().availableScenarios) {
                        Log.e("App", scenario.name + " " + scenario.description + " " + scenario.caption);
                    }
                }
            }
        });

        try {
            raw.close();
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Разрешение камеры и чтения
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty arrays cancel a request made while another prompt was showing; there is no answer
        // to act on.
        if (grantResults.length == 0) return;
        boolean granted = false;
        switch (requestCode) {
            case CAMERA:
                // Only the first entry is read, since each request asks for exactly one
                // permission.
                granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // The storage request follows the camera answer whether or not the camera was
                // granted, so the two prompts come one after the other.
                requestReadFilesPermission();
                break;
            case READ_FILES:
                granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }
        // A denial repeats the same request, so the prompt comes back until the user grants it or
        // asks not to be asked again.
        if (!granted && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            if (requestCode == CAMERA) requestCameraPermission();
            if (requestCode == READ_FILES) requestReadFilesPermission();
        }
    }

    /**
     * First link of the chain: with the camera already granted it moves straight to storage;
     * otherwise the storage step waits for the camera answer in onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            requestReadFilesPermission();
        } else ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA);
    }

    private void requestReadFilesPermission() {
        // Asks only when the permission is missing; when it is already granted the chain ends
        // here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_FILES);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Menu ids other than these two fall through and only close the drawer; returning true
        // marks the item as selected.
        switch (item.getItemId()) {
            case R.id.nav_item_main:
                setMainFragment();
                break;
            case R.id.nav_item_settings:
                setSettingsFragment();
                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    //Загрузка фрагмента "фото"
    public void setMainFragment() {
        // Skips the replace when this screen is already shown, so choosing it again from the
        // drawer keeps the existing fragment and its state.
        if (curFragment != FRAGMENT_MAIN) {
            toolbar.setTitle(R.string.app_name);
            // replace removes whatever fragment was in R.id.content; commit only schedules the
            // transaction, so the new fragment appears after this method returns.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new MainFragment()).commit();
            curFragment = FRAGMENT_MAIN;
        }
    }

    //Загрузка фрагмента "настройки"
    public void setSettingsFragment() {
        if (curFragment != FRAGMENT_SETTINGS) {
            toolbar.setTitle(R.string.settings);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new SettingsFragment()).commit();
            curFragment = FRAGMENT_SETTINGS;
        }
    }

    /**
     * Starts ResultActivity rather than swapping a fragment; the elements travel as the intent
     * extra "elements", so PassportElements must be a type an Intent extra can hold.
     */
    public void setResultFragment(PassportElements elements) {
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("elements", elements);
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore the screen number and toolbar title after recreation.
        outState.putInt("curFragment", curFragment);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, then returns from settings to the main screen, and
        // leaves the activity only from the main screen. Example: with settings shown and the
        // drawer closed, one back shows the main screen and a second one finishes.
        if (drawer.isDrawerOpen(Gravity.START)) drawer.closeDrawer(Gravity.START);
        else if (curFragment != FRAGMENT_MAIN) setMainFragment();
        else super.onBackPressed();
    }
}
