/*
 * Answers requests that the native core makes while reading, and tags each request with a fresh
 * random hash. APDU and scenario requests are answered at once, and HTTP requests run on a new
 * thread. Notify requests are broadcast and forwarded to the client, and all other commands are
 * broadcast as an intent for screens to answer. Every command except notify is synchronous: send
 * registers a latch under the hash in SyncManager and blocks until notifyCommandExecuted or the
 * HTTP thread fills the response and counts the latch down, or until 10 seconds pass.
 */
package com.ralnevio.documentreader.api;

import android.content.Intent;

import com.ralnevio.common.http.HttpRequestHelper;
import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.enums.DocReaderAction;
import com.ralnevio.documentreader.api.enums.eRequestCommand;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.results.DocumentReaderNotification;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

class UniversalDataTransceiver implements CoreWrapper.DataTransceiver {

    /**
     * Set from outside the class; while it is null, APDU requests fail with command 1.
     */
    IUniversalNfcTag nfcTag;

    static final String UNIVERSAL_DATA_TRANSCEIVER = "UDT_ExtraParam";
    static final String UNIVERSAL_DATA_TRANSCEIVER_SYNC = "UDT_ExtraParam_Sync";
    static final String UNIVERSAL_DATA_TRANSCEIVER_HASH = "UDT_ExtraParam_Hash";
    static final String UNIVERSAL_DATA_TRANSCEIVER_INTENT = "UDT_Intent";

    @Override
    public RequestResponseData send(final RequestResponseData requestData) {

        // A random UUID string is 36 characters long, which is the length notifyCommandExecuted
        // cuts returned hashes back to.
        final String hash = UUID.randomUUID().toString();

        final CountDownLatch latch = new CountDownLatch(1);

        final boolean isSync = isSyncRequest(requestData.command);

        // The latch is registered before any broadcast is sent or thread started, so even an
        // immediate answer finds an entry under the hash.
        if (isSync) {
            SyncManager.getInstance().addResponseCountDownLatch(latch, hash);
        }

        RegulaLog.d("Core code command: " + requestData.command + ", hash: " + hash);

        switch (requestData.command) {
            case eRequestCommand.eReqCmd_RFid_SendData:
                RequestResponseData responseData = new RequestResponseData();
                // Command 1 marks failure when no tag is set; command 0 marks success, with the
                // APDU response in the buffer.
                responseData.command = 1;

                if (nfcTag != null) {
                    responseData.buffer = nfcTag.sendApduCommand(requestData.buffer);
                    responseData.command = 0;
                }

                // These commands answer at once, so whatever SyncManager holds for the hash is
                // dropped before returning instead of being waited on.
                SyncManager.getInstance().removeResponseData(hash);
                SyncManager.getInstance().removeResponseCountDownLatch(hash);
                RegulaLog.d("Return value for hash: " + hash);
                return responseData;
            case eRequestCommand.eReqCmd_RFid_GetDataForScenario:
                RequestResponseData scenarioData = new RequestResponseData();
                scenarioData.command = 0;
                // The scenario JSON is echoed back unchanged with success code 0.
                scenarioData.json = requestData.json;
                SyncManager.getInstance().removeResponseData(hash);
                SyncManager.getInstance().removeResponseCountDownLatch(hash);
                RegulaLog.d("Return value for hash: " + hash);
                return scenarioData;
            case eRequestCommand.eReqCmd_InternetSend:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RequestResponseData httpResponse = executeHttpRequest(requestData);
                        // The response object stored under the hash is filled in place. The latch
                        // is counted down only after all three fields are set, so the waiting
                        // thread sees a complete answer.
                        SyncManager.getInstance().getResponseData(hash).command = httpResponse.command;
                        SyncManager.getInstance().getResponseData(hash).json = httpResponse.json;
                        SyncManager.getInstance().getResponseData(hash).buffer = httpResponse.buffer;
                        SyncManager.getInstance().getCountDownLatch(hash).countDown();
                    }
                }).start();
                break;
            case eRequestCommand.eReqCmd_RFid_Notify:
                // The broadcast carries isSync false, so receivers know no answer is awaited.
                notifyIntentWithEvent(requestData, isSync, hash);
                DocumentReaderNotification docReaderNotification = new DocumentReaderNotification();
                // If the JSON is malformed or lacks "code" or "value", the notification is still
                // sent with whatever fields were set before the failure.
                try {
                    JSONObject object = new JSONObject(requestData.getJson());

                    int notification = object.getInt("code");
                    int value = object.getInt("value");

                    docReaderNotification.code = notification;
                    docReaderNotification.value = value;

                } catch (JSONException e) {
                    RegulaLog.d(e);
                }
                // When results already exist, the notification is attached to them so the client
                // keeps the earlier data alongside it.
                if (DocumentReader.Instance().documentReaderResults != null) {
                    DocumentReader.Instance().documentReaderResults.documentReaderNotification = docReaderNotification;
                    DocumentReader.Instance().notifyClient(DocReaderAction.NOTIFICATION, DocumentReader.Instance().documentReaderResults, null);
                } else {
                    DocumentReaderResults docReaderResults = new DocumentReaderResults();
                    docReaderResults.documentReaderNotification = docReaderNotification;
                    DocumentReader.Instance().notifyClient(DocReaderAction.NOTIFICATION, docReaderResults, null);
                }
                break;
            default:
                // Any other command goes to the screens, which answer it through
                // notifyCommandExecuted under its hash while this thread waits below.
                notifyIntentWithEvent(requestData, isSync, hash);
                break;
        }
        // Only notify requests reach this point without a latch; they get an empty response
        // without waiting.
        if (!isSync) {
            RegulaLog.d("Return sync value for hash: " + hash);
            return new RequestResponseData();
        }

        try {
            // The wait ends on countdown or after 10 seconds. The return value of await is
            // ignored, so after a timeout the method returns whatever the entry under the hash
            // holds at that moment.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            RegulaLog.d(e);
        }


        RequestResponseData asyncResponse = SyncManager.getInstance().getResponseData(hash);
        SyncManager.getInstance().removeResponseData(hash);
        SyncManager.getInstance().removeResponseCountDownLatch(hash);

        RegulaLog.d("Return async value for hash: " + hash);
        return asyncResponse;
    }

    /**
     * Reads "url" and "method" from the request JSON. optString yields an empty string for a
     * missing key, so any method other than exactly "POST" (including none, or "post") becomes a
     * GET. If parsing fails, the url stays empty and the method stays GET.
     */
    private RequestResponseData executeHttpRequest(RequestResponseData requestData) {
        String url = "";
        String method = "GET";
        try {
            JSONObject object = new JSONObject(requestData.getJson());

            url = object.optString("url");
            method = object.optString("method");
        } catch (JSONException e) {
            RegulaLog.d(e);
        }

        return method.equals("POST") ?
                HttpRequestHelper.executePostHttpRequest(url, requestData.getBuffer()) :
                HttpRequestHelper.executeGetHttpRequest(url);
    }

    /**
     * Static and synchronized on the class, so broadcasts and notifyCommandExecuted never
     * interleave. The intent carries the request, whether a reply is awaited, and the hash to
     * reply with.
     */
    private synchronized static void notifyIntentWithEvent(RequestResponseData responseData, boolean isSync, String hash) {
        Intent intent = new Intent(UNIVERSAL_DATA_TRANSCEIVER_INTENT);
        intent.putExtra(UNIVERSAL_DATA_TRANSCEIVER, responseData);
        intent.putExtra(UNIVERSAL_DATA_TRANSCEIVER_SYNC, isSync);
        intent.putExtra(UNIVERSAL_DATA_TRANSCEIVER_HASH, hash);
        DocumentReader.Instance().getContext().sendBroadcast(intent);
    }

    synchronized static void notifyCommandExecuted(final RequestResponseData httpResponse, String hash) {
        // Hashes longer than 36 characters are cut to their first 36, so a hash returned with
        // trailing characters still matches the key that send stored.
        if (hash.length() > 36) {
            hash = hash.substring(0, 36);
        }
        RegulaLog.d("notifyCommandExecuted: " + hash);
        // A null response only releases the waiter, which then returns the entry under the hash
        // unchanged.
        if (httpResponse == null) {
            SyncManager.getInstance().getCountDownLatch(hash).countDown();

        } else {
            SyncManager.getInstance().getResponseData(hash).command = httpResponse.command;
            SyncManager.getInstance().getResponseData(hash).json = httpResponse.json;
            SyncManager.getInstance().getResponseData(hash).buffer = httpResponse.buffer;

            SyncManager.getInstance().getCountDownLatch(hash).countDown();
        }
    }

    private boolean isSyncRequest(int command) {
        // Notify is the only command that does not wait for an answer.
        return command != eRequestCommand.eReqCmd_RFid_Notify;
    }

}
