/*
 * Runs the document-chip reading screen and feeds a chip to the retained RfidFragment, either from
 * the phone's NFC adapter or from an external Bluetooth LE reader. onCreate finds or adds the
 * fragment and chooses the route. When there is no NFC adapter and the BLE route can't be used, it
 * reports an error to the client and closes. onResume registers for adapter state changes and
 * turns on foreground dispatch, so ISO-DEP tags arrive through onNewIntent and handleNFCIntent.
 * The fragment's NfcReadingCallbacks then drive the progress display and the finish-or-retry
 * outcome. One main-looper handler owns the delayed "not found" hint and the retry reset, and both
 * are cancelled whenever a new tag arrives.
 */
package com.ralnevio.documentreader.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.ble.BLEWrapper;
import com.ralnevio.documentreader.api.ble.BleWrapperCallback;
import com.ralnevio.documentreader.api.ble.callback.BleManagerCallback;
import com.ralnevio.documentreader.api.enums.DocReaderAction;
import com.ralnevio.documentreader.api.enums.eRFID_NotificationAndErrorCodes;
import com.ralnevio.documentreader.api.enums.eRequestCommand;
import com.ralnevio.documentreader.api.nfc.BleNfcTag;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.nfc.IsoDepUniversalWrapper;
import com.ralnevio.documentreader.api.utils.CircularProgressBar;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RfidActivity extends BTDeviceActivity implements RfidFragment.NfcReadingCallbacks {
    /**
     * Key used to find the same retained fragment again after the activity is recreated.
     */
    private static final String TAG_RFID_FRAGMENT = "rfidFragmentTag";

    /**
     * Holds the reading state (current group, finished groups, progress, stored tag), which
     * outlives this activity because the fragment is retained.
     */
    private RfidFragment rfidFragment;

    private CircularProgressBar loadingInd;
    private TextView rfidNotFoundTv;
    private ListView finishedDgList;
    private TextView currentRfidDg;
    private LinearLayout currentDatagroupLayout;

    private TextView rfidStatus;
    private ImageView rfidIcon;
    private ImageButton skipRfidBtn;
    private Button enableNfcBtn;

    /**
     * True once a tech-discovered intent has arrived or the fragment was already reading on
     * resume; while true, setupForegroundDispatch does not start the "not found" timer.
     */
    private boolean isNfcIntent;

    private NfcAdapter nfcAdapter;

    /**
     * Bound to the main looper, so both runnables below can touch views directly.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shows the "not found" hint after the configured timeout; scheduled by
     * setupForegroundDispatch and retry, and cancelled when a tag arrives or the adapter state
     * changes.
     */
    Runnable notFoundRunnable = new Runnable() {
        @Override
        public void run() {
            RfidActivity.this.rfidNotFoundTv.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Posted after a failed read with the error timeout, so the screen returns to its waiting
     * layout on its own.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            RfidActivity.this.retry();
        }
    };

    /**
     * Registered only while resumed and only when an adapter exists; switching NFC on in settings
     * therefore hides the hint and re-runs checkAdapterEnabled, which starts dispatch.
     */
    private final BroadcastReceiver nfcActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
                handler.removeCallbacks(notFoundRunnable);
                rfidNotFoundTv.setVisibility(View.GONE);

                checkAdapterEnabled();
            }
        }
    };

    /**
     * BLE reader sequence driven by these callbacks: a parameters response powers the card on, an
     * MTU change starts polling, and the ATR answer relaunches this activity so that reading
     * begins.
     */
    private BleManagerCallback bleManagerCallbacks = new BleWrapperCallback() {
        @Override
        public void onDeviceDisconnected(final BluetoothDevice device) {
            showBTDeviceHelpDialog();
        }

        @Override
        public void onReceivedATRResponse(byte[] atrResponse) {
            // SINGLE_TOP delivers this action-less intent to the running instance, so onNewIntent
            // calls handleNFCIntent with false and the fragment reads through its stored BLE tag.
            Intent intent = new Intent(RfidActivity.this, RfidActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        @Override
        public void onReceivedAPDUResponse(byte[] apduResponse) {}

        @Override
        public void onParametersResponse(byte[] response) {
            bleManager.powerOn();
        }

        @Override
        public void onMtuChanged(int mtu) {
            bleManager.startPolling();
        }

        @Override
        public void onDeviceStopSearching() {
            RegulaLog.d("onDeviceStopSearching");
            // The help dialog is deferred through HANDLER and appears only if the search ended
            // without a connection.
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    if (!bleManager.isConnected()) {
                        showBTDeviceHelpDialog();
                    }
                }
            });
        }

        @Override
        public void onCardStatusChanged(byte[] response, boolean isCardPresent) {
            // A placed card is powered, which answers with its ATR and starts the reading; a
            // removed one is powered off and ends the wait for its reply.
            if (isCardPresent) {
                bleManager.powerOn();
            } else {
                bleManager.powerOff();
                ((BleNfcTag)rfidFragment.nfcTag).cardAbsent();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RegulaLog.d("onCreate");

        // Any orientation value other than portrait or landscape leaves the requested orientation
        // unchanged.
        switch (DocumentReader.Instance().functionality().getOrientation()) {
            case Configuration.ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
        }

        setContentView(R.layout.reg_activity_rfid);

        FragmentManager fm = getSupportFragmentManager();
        // Reusing the retained fragment keeps an ongoing read and its stored tag across
        // recreation; a new one is added only on the first creation.
        rfidFragment = (RfidFragment) fm.findFragmentByTag(TAG_RFID_FRAGMENT);

        if (rfidFragment == null) {
            rfidFragment = new RfidFragment();
            fm.beginTransaction().add(rfidFragment, TAG_RFID_FRAGMENT).commit();
        }

        skipRfidBtn = findViewById(R.id.skipRfidBtn);
        enableNfcBtn = findViewById(R.id.enableNfcBtn);

        currentDatagroupLayout = findViewById(R.id.currentDatagroupLayout);
        loadingInd = currentDatagroupLayout.findViewById(R.id.indicatorPb);
        rfidIcon = findViewById(R.id.rfidIcon);
        rfidStatus = findViewById(R.id.rfidStatus);

        rfidNotFoundTv = findViewById(R.id.rfidNotFoundTv);
        currentRfidDg = findViewById(R.id.currentRfidDgTv);
        finishedDgList = findViewById(R.id.finishedDatagroupsLv);

        // The skip button stays visible only when the client enabled the close button.
        if (!DocumentReader.Instance().functionality().isShowCloseButton()) {
            skipRfidBtn.setVisibility(View.GONE);
        }

        // Null on devices without NFC hardware, which routes the checks below toward the BLE
        // reader.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Gives up when there is no adapter and the BLE route is impossible: authenticator off,
        // BTDevice API absent, or SDK below API 18. The SDK message is assigned last, so it wins;
        // with authenticator on, API absent and API 17, the 4.3 message is sent.
        if (nfcAdapter == null &&
                (!DocumentReader.Instance().functionality().isUseAuthenticator() || !DocumentReader.Instance().functionality().isBTDeviceApiPresent() || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            String message = null;
            if (!DocumentReader.Instance().functionality().isUseAuthenticator()) {
                message = "Please, turn on parameter uvTorchEnable from functionality to read RFID with torch";
            } else {
                if (!DocumentReader.Instance().functionality().isBTDeviceApiPresent()) {
                    message = "BTDevice API is absent. You should include BTDevice API to your project for working with external Rfid device.";
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    message = "Android 4.3 is not working with BLE";
                }
            }

            RegulaLog.d(message);
            DocumentReader.Instance().notifyClient(DocReaderAction.ERROR, message);
            // The return skips the BLE setup; views were already looked up but nothing else runs.
            finish();
            return;
        }

        // The BLE route is taken when NFC is missing or switched off and both the BTDevice API and
        // the authenticator are on; for example, a phone with NFC disabled and the authenticator
        // on reads through BLE.
        if ((nfcAdapter == null || !nfcAdapter.isEnabled()) &&
                DocumentReader.Instance().functionality().isBTDeviceApiPresent() && DocumentReader.Instance().functionality().isUseAuthenticator()) {
            // A BleNfcTag left in the retained fragment means a recreated activity: only the
            // callbacks are re-attached to its existing manager, so no second manager is created.
            IUniversalNfcTag nfcTag = rfidFragment.nfcTag;

            if (nfcTag instanceof BleNfcTag) {
                bleManager = ((BleNfcTag) nfcTag).getBleManager();
                bleManager.addCallback(bleManagerCallbacks);
            } else {
                bleManager = new BLEWrapper(getApplicationContext(), true, bleManagerCallbacks);
                // Stored in the fragment so it survives recreation and is what readNfcTag(null)
                // falls back to.
                rfidFragment.nfcTag = new BleNfcTag(bleManager);
            }
            verifyBleState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RegulaLog.d("onResume");

        // Registration failures are swallowed; onPause unregisters under the same adapter check
        // and ignores errors the same way.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && nfcAdapter != null) {
            try {
                IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
                registerReceiver(nfcActionReceiver, filter);
            } catch (Exception ignored) {
            }
        }

        enableNfcBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dedicated NFC settings screen exists from API 16; older systems open the
                // wireless settings instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivity(intent);
                }
            }
        });

        skipRfidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BLE polling is stopped before CANCEL is reported and the screen closes.
                completeUsingBle();
                DocumentReader.Instance().notifyClient(DocReaderAction.CANCEL, null);
                RfidActivity.this.finish();
            }
        });

        // A read already running (for example after rotation) gets its reading layout and last
        // progress restored without waiting for a new tag.
        if (rfidFragment.inProgress) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rfidIcon.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rfidIcon.setLayoutParams(params);
            rfidIcon.setBackgroundColor(Color.parseColor("#ffc132"));

            rfidStatus.setText(R.string.strPlacePhoneOnDoc);

            skipRfidBtn.setVisibility(View.GONE);

            showRfidProgress(rfidFragment.progress);
        }

        if (DocumentReader.Instance().customization().getStatusTextColor() != null && !DocumentReader.Instance().customization().getStatusTextColor().isEmpty()) {
            // Color.parseColor throws on a malformed string; the error is logged and the default
            // color kept.
            try {
                int color = Color.parseColor(DocumentReader.Instance().customization().getStatusTextColor());
                rfidNotFoundTv.setTextColor(color);
            } catch(Exception e) {
                RegulaLog.d(e);
            }
        }

        if (DocumentReader.Instance().customization().getStatusTextFont() != null) {
            rfidNotFoundTv.setTypeface(DocumentReader.Instance().customization().getStatusTextFont());
        }

        // The size is applied in sp and only when positive; zero keeps the layout's size.
        if (DocumentReader.Instance().customization().getStatusTextSize() > 0) {
            rfidNotFoundTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DocumentReader.Instance().customization().getStatusTextSize());
        }

        // Indicator color precedence: activity indicator color, then tint color, then the
        // reg_purple resource when neither is set.
        String colorName = null;
        if (DocumentReader.Instance().customization().getActivityIndicatorColor() != null && !DocumentReader.Instance().customization().getActivityIndicatorColor().isEmpty()) {
            colorName = DocumentReader.Instance().customization().getActivityIndicatorColor();
        } else if (DocumentReader.Instance().customization().getTintColor() != null && !DocumentReader.Instance().customization().getTintColor().isEmpty()) {
            colorName = DocumentReader.Instance().customization().getTintColor();
        }
        try {
            int defaultColor = getResources().getColor(R.color.reg_purple);
            int color = (colorName != null) ? Color.parseColor(colorName) : defaultColor;
            loadingInd.setProgressColor(color);
        } catch (Exception e) {
            RegulaLog.d(e);
        }

        // A running read counts as a tag already seen, so the timer is not restarted by the
        // dispatch setup below.
        isNfcIntent = rfidFragment.inProgress;

        checkAdapterEnabled();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RegulaLog.d("onPause");
        // on pause, disable foreground dispatch as it must
        // only be enable while the activity is the foreground one
        if (nfcAdapter != null) {
            stopForegroundDispatch(this, nfcAdapter);
            try {
                // unregisterReceiver throws when registration failed in onResume; that case is
                // ignored.
                unregisterReceiver(nfcActionReceiver);
            } catch (Exception ignored) {
            }
        }

        RegulaLog.d("OnPause: all reg_done");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        RegulaLog.d("onNewIntent");
        String action = intent.getAction();
        // A tech-discovered intent carries a phone tag; any other intent, such as the BLE ATR
        // relaunch, reads through the fragment's stored tag.
        if (action != null && action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {
            isNfcIntent = true;
            handleNFCIntent(intent, true);
        } else {
            handleNFCIntent(intent, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the shared tag and sync data so a later reading starts without this chip's state.
        DocumentReader.Instance().universalDataTransceiver.nfcTag = null;
        SyncManager.getInstance().clearData();
        super.onBackPressed();
    }

    private void setupForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        // SINGLE_TOP makes dispatched tags reach this running instance through onNewIntent rather
        // than a new activity.
        Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, 0);

        IntentFilter[] filters = new IntentFilter[1];
        String[][] techList;

        filters[0] = new IntentFilter();
        filters[0].addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
        filters[0].addCategory(Intent.CATEGORY_DEFAULT);
        // The tech list limits dispatch to tags that support IsoDep.
        techList = new String[][]{new String[]{IsoDep.class.getName()}};

        adapter.enableForegroundDispatch(activity, pendingIntent, filters, techList);
        RegulaLog.d("NFC adapter dispatch enabled for " + IsoDep.class.getName());

        // The "not found" countdown starts only while no tag has been seen; a pending one is
        // removed first so only one runs.
        if (!isNfcIntent) {
            handler.removeCallbacks(notFoundRunnable);
            handler.postDelayed(notFoundRunnable, getResources().getInteger(R.integer.reg_rfid_activity_nfc_not_found_timeout));
        }

    }

    private void stopForegroundDispatch(final Activity activity, NfcAdapter adapter) {
        if (adapter != null) {
            adapter.disableForegroundDispatch(activity);
            RegulaLog.d("NFC adapter dispatch disabled");
        }
    }

    /**
     * The current-group row appears only while the fragment names a group; progress values outside
     * 0..100 are not applied to the indicator.
     */
    private void showRfidProgress(int progressValue) {
        if (rfidFragment.currentDataGroup != null && !rfidFragment.currentDataGroup.isEmpty()) {
            currentDatagroupLayout.setVisibility(View.VISIBLE);
            currentRfidDg.setText(rfidFragment.currentDataGroup);

            if (progressValue >= 0 && progressValue <= 100) {
                loadingInd.setProgress(progressValue);
            }
        }

        // The adapter is rebuilt from the fragment's list on each notification, and the list
        // scrolls to its last entry.
        finishedDgList.setAdapter(new FinishedDgAdapter(this, 0, rfidFragment.finishedDataGroups));
        finishedDgList.smoothScrollToPosition(finishedDgList.getAdapter().getCount() - 1);
    }


    /**
     * The resource id passed in is not used, because getView inflates its own row layout.
     */
    private class FinishedDgAdapter extends ArrayAdapter<String> {
        FinishedDgAdapter(Context context, int resource, List<String> dataGroups) {
            super(context, resource, dataGroups);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the list offers one, and inflates only otherwise.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.reg_rfid_dg_item, null);
            }

            String str = getItem(position);

            if (str != null) {
                TextView dgTv = convertView.findViewById(R.id.currentRfidTv);
                dgTv.setText(str);
            }

            return convertView;
        }
    }

    /**
     * Every incoming tag cancels both pending timers, clears the finished list, moves the icon to
     * the top and hides skip before reading starts.
     */
    private void handleNFCIntent(Intent intent, boolean isNfcTag) {
        RegulaLog.d("Intent received");
        handler.removeCallbacks(retryRunnable);
        handler.removeCallbacks(notFoundRunnable);
        rfidNotFoundTv.setVisibility(View.GONE);
        finishedDgList.setAdapter(null);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rfidIcon.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rfidIcon.setLayoutParams(params);
        skipRfidBtn.setVisibility(View.GONE);

        if (isNfcTag) {
            String action = intent.getAction();
            if (action != null && action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {
                RegulaLog.d("NfcAdapter.ACTION_TECH_DISCOVERED");

                rfidStatus.setText(getString(R.string.strReadingRFID));
                rfidIcon.setBackgroundColor(Color.parseColor("#ffc132"));
                RegulaLog.d("Chip reading started!");

                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                RegulaLog.d("nfcTag extracted from NfcAdapter.EXTRA_TAG");

                // With no tag extra, or a tag without IsoDep, nothing is read and the screen stays
                // in its reading layout.
                if (tag != null) {
                    IsoDep isoDep = IsoDep.get(tag);
                    RegulaLog.d("IsoDep.get(nfcTag) successful");

                    if (isoDep != null) {
                        RegulaLog.d("Passing to fragment");
                        rfidFragment.readNfcTag(new IsoDepUniversalWrapper(isoDep));
                    }
                }
            }
        } else {
            // Null makes the fragment fall back to its stored tag, which is the BLE tag on that
            // route.
            rfidFragment.readNfcTag(null);
        }
    }

    /**
     * Returns the screen to its waiting layout, with the icon centred at its resource size, and
     * restarts the "not found" countdown. No read is started; the next tag begins one.
     */
    void retry() {
        finishedDgList.setAdapter(null);
        rfidStatus.setText(R.string.strPlacePhoneOnDoc);
        rfidIcon.setBackgroundColor(Color.parseColor("#aaaaaa"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.reg_rfid_icon_width),
                (int) getResources().getDimension(R.dimen.reg_rfid_icon_height));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rfidIcon.setLayoutParams(params);
        handler.removeCallbacks(notFoundRunnable);
        handler.postDelayed(notFoundRunnable, getResources().getInteger(R.integer.reg_rfid_activity_nfc_not_found_timeout));
    }

    private void checkAdapterEnabled() {
        // Check whether NFC is enabled on device or not
        if(nfcAdapter != null && nfcAdapter.isEnabled()) {
            enableNfcBtn.setVisibility(View.GONE);

            setupForegroundDispatch(this, nfcAdapter);
        } else {
            // The enable-NFC button is offered only when the authenticator is off; with it on, the
            // button's visibility is left as it is.
            if (!DocumentReader.Instance().functionality().isUseAuthenticator()) {
                enableNfcBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void performCustomization() {}

    @Override
    public void performRequestFromCore(RequestResponseData requestResponseData, boolean isParallel, String requestId) {
        // Commands other than the two handled below are ignored.
        switch (requestResponseData.command) {
            case eRequestCommand.eReqCmd_RFid_Notify: {
                try {
                    // Notify carries "code" and "value" in JSON; they are passed to the fragment
                    // via HANDLER, and malformed JSON is logged and dropped.
                    final JSONObject jsonObject = new JSONObject(requestResponseData.getJson());
                    final int code = jsonObject.getInt("code");
                    final int value = jsonObject.getInt("value");
                    RegulaLog.d("code: " + code + ", value: " + value);

                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            rfidFragment.rfidProgress(code, value);
                        }
                    });
                } catch (JSONException e) {
                    RegulaLog.d(e);
                }
                break;
            }
            case eRequestCommand.eReqCmd_RFid_GetDataForScenario: {
                // The request's json and buffer are echoed back with command 0 and acknowledged
                // for the given requestId.
                RequestResponseData data = new RequestResponseData();
                data.command = 0;
                data.json = requestResponseData.json;
                data.buffer = requestResponseData.buffer;
                UniversalDataTransceiver.notifyCommandExecuted(data, requestId);
                break;
            }
        }
    }

    @Override
    public void onRfidNotification(int code) {
        // The value received here is the notification value with its low four bits cleared, and it
        // is used as the progress percentage.
        showRfidProgress(code);
    }

    @Override
    public void onRfidReadingFinished(int result) {
        currentDatagroupLayout.setVisibility(View.GONE);

        // Success shows the finished state, then after 300 ms stops BLE, reports COMPLETE and
        // closes; any other code shows its translated error, schedules retry and brings back skip.
        if (result == eRFID_NotificationAndErrorCodes.RFID_ERROR_NO_ERROR) {
            rfidStatus.setText(getString(R.string.RSDT_RFID_READING_FINISHED));
            rfidIcon.setBackgroundColor(Color.parseColor("#1c8200"));
            RegulaLog.d("Processing finished: closing RFIDActivity");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    completeUsingBle();
                    DocumentReader.Instance().notifyClient(DocReaderAction.COMPLETE, null);
                    RfidActivity.this.finish();
                }
            }, 300);
        } else {

            String message = getString(R.string.RFID_Error_Failed) + "\n" + eRFID_NotificationAndErrorCodes.getTranslation(this, result);
            rfidStatus.setText(message);
            rfidIcon.setBackgroundColor(Color.parseColor("#f20e0e"));
            RegulaLog.d("Reading failed: making skip visible");

            handler.postDelayed(retryRunnable, getResources().getInteger(R.integer.reg_rfid_activity_error_timeout));

            skipRfidBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void completeUsingBle() {
        // Polling is stopped first, because bleManager stays null on the phone-NFC route; the
        // superclass then finishes its own BLE cleanup.
        if (bleManager != null) {
            bleManager.stopPolling();
        }
        super.completeUsingBle();
    }

    @Override
    public String onRfidRequest(String request) {
        return request;
    }
}
