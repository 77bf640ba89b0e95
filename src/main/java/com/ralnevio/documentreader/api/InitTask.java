/*
 * Initializes the reader core in the background and fills the shared DocumentReader singleton with
 * what it answers. It registers a new data transceiver with the core, then sends the license bytes
 * with a JSON payload of root path and current process parameters. The core's JSON answer is
 * parsed into license state, readiness, status, init result, version, scenario lists and RFID
 * availability. onPostExecute reports readiness and status to the completion and releases it;
 * setNewCompletion swaps the listener before that point.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.params.InitParam;
import com.ralnevio.documentreader.api.results.DocReaderVersion;
import com.ralnevio.documentreader.api.results.DocumentReaderScenario;
import com.ralnevio.documentreader.api.results.DocumentReaderScenarioFull;
import com.ralnevio.documentreader.api.results.InitResult;
import com.ralnevio.documentreader.api.utils.Common;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class InitTask extends AsyncTask<Void, Object, Void> {
    /**
     * Weak reference, so the task keeps no strong hold on a context while it runs.
     */
    WeakReference<Context> context;
    private DocumentReader.DocumentReaderInitCompletion completion;

    private byte[] license;

    InitTask(Context context, byte[] license, DocumentReader.DocumentReaderInitCompletion completion) {
        // Uses the application context so the task is not tied to the caller's Activity.
        this.context = new WeakReference<>(context.getApplicationContext());
        this.license = license;
        this.completion = completion;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The sender is stored on the singleton even if registering it with the core throws; those
        // errors are only logged.
        UniversalDataTransceiver sender = new UniversalDataTransceiver();
        try {
            DocumentReader.Instance().coreWrapper.SetSender(sender);
        } catch (InvocationTargetException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        }
        DocumentReader.Instance().universalDataTransceiver = sender;
        String licenseResult = null;

        // Payload for the core: initParam built from the root file path and processParam from the
        // current process parameters.
        JSONObject initParam = new JSONObject();

        Common.safePutKeyValue(initParam,"initParam", new InitParam(DocumentReader.Instance().coreWrapper.rootFilePath).toJson());
        Common.safePutKeyValue(initParam, "processParam", DocumentReader.Instance().processParams().getCoreJson());

        //Using word "Process" to receive license data from Core
        try {
            // If this call throws, licenseResult stays null.
            licenseResult = DocumentReader.Instance().coreWrapper.Process(context.get(), 12100, license, initParam.toString());
            RegulaLog.d("License result: " + licenseResult);
        } catch (InvocationTargetException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        }


        JSONObject JsonResult = null;
        try {
            // A null or malformed answer throws here and leaves JsonResult null, which leads to
            // the "Init error" branch below.
            JsonResult = new JSONObject(licenseResult);
        } catch (Exception ex) {
            RegulaLog.d(ex);
        }

        if (JsonResult != null) {

            // Readiness and status are taken from the license as just parsed from the answer's
            // license object.
            DocumentReader.Instance().licenseResult().fromJson(JsonResult.optJSONObject("license"));
            DocumentReader.Instance().documentReaderIsReady = DocumentReader.Instance().licenseResult().license().isStatus();
            DocumentReader.Instance().documentReaderStatus = DocumentReader.Instance().licenseResult().license().getMessage();
            DocumentReader.Instance().initResult = InitResult.fromJson(JsonResult.optJSONObject("initialized"));
            DocumentReader.Instance().version = DocReaderVersion.fromJson(JsonResult.optJSONObject("coreInfo"));
            // Scenario lists, including the capture entry, are only touched when the answer
            // contains a scenario array.
            JSONArray array = JsonResult.optJSONArray("scenario");
            if (array != null) {
                DocumentReader.Instance().availableScenariosFull = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // Entries that fail to parse come back null and are skipped.
                    DocumentReaderScenarioFull scen = DocumentReaderScenarioFull.fromJson(array.optString(i));
                    if (scen != null) {

                        // Below API 18, scenarios that need the UV torch are left out of both
                        // lists.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && scen.uvTorch) {
                            continue;
                        }
                        DocumentReader.Instance().availableScenariosFull.add(scen);

                        // A reduced copy with name, caption, description and UV flag is kept for
                        // display.
                        DocumentReaderScenario scenarioForView = new DocumentReaderScenario();
                        scenarioForView.name = scen.name;
                        scenarioForView.caption = scen.caption;
                        scenarioForView.description = scen.description;

                        // Any UV scenario that is kept turns on the authenticator flag; nothing
                        // here turns it off.
                        if (scen.uvTorch && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            DocumentReader.Instance().canUseAuthenticator = true;
                            scenarioForView.uvTorch = true;
                        }
                        scenarioForView.uvTorch = scen.uvTorch && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
                        DocumentReader.Instance().availableScenarios.add(scenarioForView);
                    }
                }
                // After the core's scenarios, a built-in capture scenario is appended to both
                // lists, with captions from string resources, orientation 0 and UV off.
                DocumentReaderScenarioFull full = new DocumentReaderScenarioFull();
                full.caption = context.get().getString(R.string.strScenarioNameCapture);
                full.description = context.get().getString(R.string.strScenarioNameCaptureDesc);
                full.frameOrientation = 0;
                full.multiPageOff = 1;
                full.uvTorch = false;
                full.name = DocumentReader.CAPTURE_SCENARIO;
                DocumentReader.Instance().availableScenariosFull.add(full);

                DocumentReaderScenario scenarioForView = new DocumentReaderScenario();
                scenarioForView.caption = context.get().getString(R.string.strScenarioNameCapture);
                scenarioForView.description = context.get().getString(R.string.strScenarioNameCaptureDesc);
                scenarioForView.uvTorch = false;
                scenarioForView.name = DocumentReader.CAPTURE_SCENARIO;
                DocumentReader.Instance().availableScenarios.add(scenarioForView);
            }

            NfcAdapter nfcAdapter = null;
            if (context != null)
            {
                nfcAdapter = NfcAdapter.getDefaultAdapter(context.get());
            }
            if (DocumentReader.Instance().initResult != null)
            {
                // RFID needs the core's rfid flag plus either an NFC adapter on the device or the
                // Bluetooth device API; with no init result canRfid keeps its earlier value.
                DocumentReader.Instance().canRfid = DocumentReader.Instance().initResult.rfid && (nfcAdapter != null || DocumentReader.Instance().functionality().isBTDeviceApiPresent());
            }

            RegulaLog.d("API version: 5.0.812");
        } else {
            // Only the status text changes here; documentReaderIsReady keeps its previous value.
            DocumentReader.Instance().documentReaderStatus = "Init error";
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void res) {
        // Runs on the UI thread; the listener is dropped afterwards so it is notified only once.
        completion.onInitCompleted(
                DocumentReader.Instance().documentReaderIsReady,
                DocumentReader.Instance().documentReaderStatus);
        completion = null;
    }

    /**
     * Lets another listener receive the result if set before onPostExecute runs.
     */
    void setNewCompletion(DocumentReader.DocumentReaderInitCompletion completion)
    {
        this.completion = completion;
    }
}
