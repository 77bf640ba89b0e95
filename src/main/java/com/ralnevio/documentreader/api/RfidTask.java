/*
 * Reads an RFID chip on a background thread through the shared DocumentReader core and reports
 * back through a single completion callback. doInBackground connects the tag and runs the blocking
 * core read. Core notifications go through publishProgress to onProgressUpdate, and the final
 * result map goes to onPostExecute; both run on the main thread. Every report uses the same
 * (action, results, error) shape.
 */
package com.ralnevio.documentreader.api;

import android.os.AsyncTask;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.enums.DocReaderAction;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.results.DocumentReaderNotification;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

import java.util.Map;

class RfidTask extends AsyncTask<Void, Object, Map<String, Object>> {
    private IUniversalNfcTag tag;
    private DocumentReader.RfidReaderRequest request;
    private DocumentReader.DocumentReaderCompletion completion;

    RfidTask(IUniversalNfcTag tag, DocumentReader.DocumentReaderCompletion completion, DocumentReader.RfidReaderRequest request) {
        this.tag = tag;
        this.completion = completion;
        this.request = request;
    }

    @Override
    protected Map<String, Object> doInBackground(Void... params) {
        try {
            tag.connect();

            // The timeout is only ever raised, never lowered: 1000 becomes 2000, while 5000 stays
            // as it is.
            int timeout = tag.getTranscieveTimeout();
            if (timeout < 2000) {
                tag.setTranscieveTimeout(2000);
            }
            // The core read blocks until it finishes. parseResults turns its output into the map
            // that onPostExecute reads by the keys "action", "error" and "docReaderResults".
            return DocumentReader.Instance().parseResults(DocumentReader.Instance().coreWrapper.ReadRFID(
                    tag,
                    DocumentReader.Instance().rfidScenario().toJson(),
                    new CoreWrapper.RfidNotification() {
                        @Override
                        public void onRfidNotification(int notification, int value) {
                            // Each core notification is wrapped in a fresh results object, so the
                            // client receives it through the same completion signature as the
                            // final result.
                            DocumentReaderNotification docReaderNotification = new DocumentReaderNotification();
                            docReaderNotification.code = notification;
                            docReaderNotification.value = value;
                            DocumentReaderResults docReaderResults = new DocumentReaderResults();
                            docReaderResults.documentReaderNotification = docReaderNotification;
                            publishProgress(DocReaderAction.NOTIFICATION, docReaderResults, null);
                        }
                    },
                    new CoreWrapper.RfidRequest() {
                        @Override
                        public String onRfidRequest(String param) {
                            // With no request handler, the core's parameter is sent back
                            // unchanged.
                            return (request != null) ? request.onRfidReaderRequest(param) : param;
                        }
                    }));
        } catch (Exception e) {
            RegulaLog.d(e);
            // The error goes out as progress rather than as a result. The completion receives
            // ERROR on the main thread, and onPostExecute then returns early because the result is
            // null.
            publishProgress(DocReaderAction.ERROR, null, e.getMessage());
            return null;
        }
    }


    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        // Values arrive in the order given to publishProgress: action, results, error message.
        completion.onCompleted((Integer) values[0], (DocumentReaderResults) values[1], (String) values[2]);
    }

    @Override
    protected void onPostExecute(Map<String, Object> objectMap) {
        super.onPostExecute(objectMap);
        // The error has already been reported from doInBackground
        if (objectMap == null) {
            return;
        }
        // The map must contain "action", because casting a missing value to int throws.
        int action = (int) objectMap.get("action");
        String error = objectMap.containsKey("error") ? (String) objectMap.get("error") : null;
        DocumentReaderResults results = objectMap.containsKey("docReaderResults") ? (DocumentReaderResults) objectMap.get("docReaderResults") : null;
        // The results are stored on the singleton before the callback runs, so the client can
        // already read them from DocumentReader inside onCompleted.
        DocumentReader.Instance().documentReaderResults = results;

        completion.onCompleted(action, results, error);
        // Both references are dropped so that the finished task no longer holds the tag or the
        // callback.
        completion = null;
        tag = null;
    }

}
