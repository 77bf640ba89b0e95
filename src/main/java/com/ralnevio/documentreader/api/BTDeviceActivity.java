/*
 * Registers one receiver for the library's broadcasts in onCreate and removes it in onDestroy, so
 * a subclass gets finish, customization and core requests only while it exists. The abstract
 * performRequestFromCore and performCustomization are where those broadcasts land. The BLE link
 * goes through bleManager, which a subclass must set before verifyBleState finds Bluetooth on,
 * while completeUsingBle tolerates it being null. The help dialog is built lazily on the main
 * thread and reports its dismissal back to the activity's onDismiss.
 */
package com.ralnevio.documentreader.api;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.documentreader.api.ble.BLEWrapper;

/**
 * Base of the library's screens. It receives the library's broadcasts ("finishActivity",
 * "customizeActivity" and the data transceiver's "UDT_Intent"), opens and closes the link to the
 * BLE device, and shows the help dialog for connecting it.
 */
public abstract class BTDeviceActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {

    /**
     * Main-looper handler shared by all instances; showBTDeviceHelpDialog posts onto it so the
     * fragment transaction runs on the UI thread.
     */
    protected static final Handler HANDLER = new Handler(Looper.getMainLooper());

    protected BLEWrapper bleManager;
    protected DialogFragment btDeviceHelpFragment;

    private final BroadcastReceiver libraryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only actions added to the filter in onCreate arrive, so the switch needs no default.
            switch (intent.getAction()) {
                case "finishActivity":
                    finish();
                    break;
                case "customizeActivity":
                    performCustomization();
                    break;
                case UniversalDataTransceiver.UNIVERSAL_DATA_TRANSCEIVER_INTENT:
                    // Missing extras arrive as a null payload, false and null.
                    performRequestFromCore((RequestResponseData) intent.getSerializableExtra(UniversalDataTransceiver.UNIVERSAL_DATA_TRANSCEIVER),
                            intent.getBooleanExtra(UniversalDataTransceiver.UNIVERSAL_DATA_TRANSCEIVER_SYNC, false),
                            intent.getStringExtra(UniversalDataTransceiver.UNIVERSAL_DATA_TRANSCEIVER_HASH));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("finishActivity");
        filter.addAction("customizeActivity");
        filter.addAction(UniversalDataTransceiver.UNIVERSAL_DATA_TRANSCEIVER_INTENT);
        registerReceiver(libraryReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Must stay paired with the registration in onCreate, because unregistering a receiver
        // that was never registered throws.
        unregisterReceiver(libraryReceiver);
        super.onDestroy();
    }

    /**
     * Connects the BLE device unless it is connected already; with Bluetooth off or absent, the
     * help dialog shows instead.
     */
    protected void verifyBleState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth gives a null adapter, which is handled like Bluetooth
        // switched off.
        if (adapter == null || !adapter.isEnabled()) {
            showBTDeviceHelpDialog();
        } else if (!bleManager.isConnected()) {
            // Only this branch dereferences bleManager, so it must be non-null whenever Bluetooth
            // is on.
            bleManager.connect();
        }
    }

    /**
     * Callable from any thread; shows the dialog once.
     */
    protected void showBTDeviceHelpDialog() {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Showing the dialog after the state is saved would throw, and a finishing
                // activity has no use for it, so the post is dropped in both cases.
                if (isFinishing() || getSupportFragmentManager().isStateSaved()) return;
                // The fragment is reused across calls, and isAdded keeps a second post from
                // stacking another copy.
                if (btDeviceHelpFragment == null) btDeviceHelpFragment = new BTDeviceHelpFragment();
                if (!btDeviceHelpFragment.isAdded()) btDeviceHelpFragment.show(getSupportFragmentManager(), "btDeviceHelp");
            }
        });
    }

    protected void completeUsingBle() {
        // The null check lets this run even when no BLE link was ever set up.
        if (bleManager != null) bleManager.disconnect();
    }

    /**
     * Does nothing by default; subclasses override it to react when the help dialog closes.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    public abstract void performRequestFromCore(RequestResponseData data, boolean isSync, String hash);

    public abstract void performCustomization();

    /**
     * Tells how to connect the BLE device; its dismissal reaches the activity's onDismiss. It has a
     * view of its own, so that isVisible tells whether it shows.
     */
    public static class BTDeviceHelpFragment extends DialogFragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView help = new TextView(getActivity());
            help.setText(R.string.strBTDeviceHelp);
            help.setPadding(48, 48, 48, 48);
            return help;
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
            // Forwards only when the host implements the listener, which every BTDeviceActivity
            // does.
            if (getActivity() instanceof DialogInterface.OnDismissListener) {
                ((DialogInterface.OnDismissListener) getActivity()).onDismiss(dialog);
            }
        }
    }
}
