/*
 * Headless retained fragment that runs one chip read and keeps its state across activity
 * recreation: current group name, finished groups, progress and the stored tag. readNfcTag hands
 * the tag to DocumentReader.readRFID and turns the completion actions into activity callbacks.
 * rfidProgress turns notification codes into group names and progress. A result that arrives while
 * no activity is attached is parked, then delivered in onAttach to the next activity.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralnevio.documentreader.api.enums.DocReaderAction;
import com.ralnevio.documentreader.api.enums.eRFID_DataFile_Type;
import com.ralnevio.documentreader.api.enums.eRFID_NotificationAndErrorCodes;
import com.ralnevio.documentreader.api.nfc.EmptyTag;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.nfc.IsoDepUniversalWrapper;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

import java.util.ArrayList;
import java.util.List;

public class RfidFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; null means results must be parked instead of
     * delivered.
     */
    private NfcReadingCallbacks mCallbacks;
    private Context appContext;

    /**
     * Display text of the group being read, or null between groups and after completion.
     */
    public String currentDataGroup;
    public List<String> finishedDataGroups;
    public int progress = 0;

    /**
     * True from readNfcTag until a finished result is handed to an activity.
     */
    public boolean inProgress;

    /**
     * When set, onAttach delivers readingResultToBeSent to the newly attached activity.
     */
    private boolean needSendFinishedCallback;
    private int readingResultToBeSent;

    /**
     * Fallback tag used by readNfcTag(null), set to a BleNfcTag on the BLE route; cleared on
     * cancel and completion.
     */
    public IUniversalNfcTag nfcTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps the read and its state alive through configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();
        // The hosting activity must implement NfcReadingCallbacks or this cast throws.
        mCallbacks = (NfcReadingCallbacks)getActivity();
        if (needSendFinishedCallback && mCallbacks != null) {
            needSendFinishedCallback = false;
            mCallbacks.onRfidReadingFinished(readingResultToBeSent);
            inProgress = false;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    public void readNfcTag(IUniversalNfcTag tag) {
        // Each read starts with a fresh finished-group list.
        finishedDataGroups = new ArrayList<>();

        inProgress = true;

        // The shared transceiver gets the given tag, or the stored tag when null is passed.
        DocumentReader.Instance().universalDataTransceiver.nfcTag = tag != null ? tag : nfcTag;

        // Only an IsoDep wrapper is passed to readRFID directly; a null or BLE tag is replaced by
        // EmptyTag, while the transceiver keeps the tag set above.
        DocumentReader.Instance().readRFID(tag instanceof IsoDepUniversalWrapper ? tag : new EmptyTag(), new DocumentReader.DocumentReaderCompletion() {
            @Override
            public void onCompleted(int action, DocumentReaderResults results, String error) {
                switch (action) {
                    // Errors are reported as RFID_ERROR_FAILED, or parked when no activity is
                    // attached.
                    case DocReaderAction.ERROR:
                        if (mCallbacks != null) {
                            mCallbacks.onRfidReadingFinished(eRFID_NotificationAndErrorCodes.RFID_ERROR_FAILED);
                            inProgress = false;
                        } else {
                            needSendFinishedCallback = true;
                            readingResultToBeSent = eRFID_NotificationAndErrorCodes.RFID_ERROR_FAILED;
                        }
                        break;
                    case DocReaderAction.NOTIFICATION:
                        if (results != null && results.documentReaderNotification != null) {
                            rfidProgress(results.documentReaderNotification.code, results.documentReaderNotification.value);
                        }
                        break;
                    case DocReaderAction.CANCEL:
                        // Cancel clears both tags and sync data without notifying the activity.
                        DocumentReader.Instance().universalDataTransceiver.nfcTag = null;
                        nfcTag = null;
                        SyncManager.getInstance().clearData();
                        break;
                    case DocReaderAction.COMPLETE: {
                        DocumentReader.Instance().universalDataTransceiver.nfcTag = null;
                        nfcTag = null;
                        SyncManager.getInstance().clearData();
                        currentDataGroup = null;

                        if (mCallbacks != null) {
                            // Missing results are reported as failed.
                            mCallbacks.onRfidReadingFinished(results != null ? results.rfidResult : eRFID_NotificationAndErrorCodes.RFID_ERROR_FAILED);
                            inProgress = false;
                        } else {
                            needSendFinishedCallback = true;
                            readingResultToBeSent = results != null ? results.rfidResult : eRFID_NotificationAndErrorCodes.RFID_ERROR_FAILED;
                        }

                        break;
                    }
                }
            }
        }, new DocumentReader.RfidReaderRequest() {
            @Override
            public String onRfidReaderRequest(String request) {
                // Requests go through the activity when one is attached; otherwise they come back
                // unchanged.
                if (mCallbacks != null) {
                    return mCallbacks.onRfidRequest(request);
                } else {
                    return request;
                }
            }
        });
    }

    public void rfidProgress(int iNotification, int value) {
        // The low 16 bits give the data file code, and the remaining bits select the notification
        // type. The value loses its low four bits before reaching the activity; for example, 0x65
        // becomes 0x60.
        int code = 0xFFFF & iNotification;
        int valueWithoutCodes = 0xFFFFFFF0 & value;

        progress = value;

        switch (~0xFFFF & iNotification) {
            case eRFID_NotificationAndErrorCodes.RFID_NOTIFICATION_READING_DATAGROUP: {
                // A value of 0 starts a group; any nonzero value while a group is named moves that
                // group to the finished list and clears it.
                if (value == 0) {
                    currentDataGroup = String.format(appContext.getString(R.string.strReadingRFIDDG), eRFID_DataFile_Type.getTranslation(appContext, code));
                } else if (currentDataGroup != null) {
                    finishedDataGroups.add(eRFID_DataFile_Type.getTranslation(appContext, code));
                    currentDataGroup = null;
                }
                break;
            }
        }

        if (mCallbacks != null) {
            mCallbacks.onRfidNotification(valueWithoutCodes);
        }
    }

    /**
     * Implemented by RfidActivity, which is the only activity this fragment is added to here.
     */
    interface NfcReadingCallbacks {
        void onRfidNotification(int code);
        void onRfidReadingFinished(int result);
        String onRfidRequest(String request);
    }

}
