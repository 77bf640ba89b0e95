/*
 * Singleton front end to a native recognition core reached through CoreWrapper. It covers
 * initialization, database preparation, still-image, frame and video recognition, and launching
 * the scanner and RFID activities. A recognition call checks readiness and scenario, then runs a
 * RecognitionTask. The task's work goes through process(), which builds the input JSON in
 * getProcessParams and calls the core. parseResults turns the core's JSON into a map holding
 * "action", "docReaderResults" and "error". Most processing calls require initializeReader to have
 * set documentReaderIsReady first. Static AsyncTask fields allow one running task per kind. The
 * scanner and RFID activities report through the completion stored by registerCompletion and
 * delivered by notifyClient, which unregisters it on terminal actions.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.common.enums.CommonKeys;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.enums.DocReaderAction;
import com.ralnevio.documentreader.api.enums.eRPRM_Lights;
import com.ralnevio.documentreader.api.nfc.IUniversalNfcTag;
import com.ralnevio.documentreader.api.nfc.IsoDepUniversalWrapper;
import com.ralnevio.documentreader.api.params.Functionality;
import com.ralnevio.documentreader.api.params.ImageInputParam;
import com.ralnevio.documentreader.api.params.InitParam;
import com.ralnevio.documentreader.api.params.ProcessParam;
import com.ralnevio.documentreader.api.params.RfidScenario;
import com.ralnevio.documentreader.api.results.DbDownloadTaskResult;
import com.ralnevio.documentreader.api.results.DocReaderVersion;
import com.ralnevio.documentreader.api.results.DocumentReaderBarcodeResult;
import com.ralnevio.documentreader.api.results.DocumentReaderGraphicField;
import com.ralnevio.documentreader.api.results.DocumentReaderGraphicResult;
import com.ralnevio.documentreader.api.results.DocumentReaderJsonResult;
import com.ralnevio.documentreader.api.results.DocumentReaderJsonResultGroup;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;
import com.ralnevio.documentreader.api.results.DocumentReaderScenario;
import com.ralnevio.documentreader.api.results.DocumentReaderScenarioFull;
import com.ralnevio.documentreader.api.results.DocumentReaderTextResult;
import com.ralnevio.documentreader.api.results.FieldRect;
import com.ralnevio.documentreader.api.results.InitResult;
import com.ralnevio.documentreader.api.results.ResultsJsonParser;
import com.ralnevio.documentreader.api.results.authenticity.DocumentReaderAuthenticityResult;
import com.ralnevio.documentreader.api.utils.Common;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main interface of the library
 */
public final class DocumentReader {

	/*package*/String savedScenario;
	
    /**
     * Error text that parseResults puts in its map when the core returns null or empty output; the
     * action in that case is COMPLETE, not ERROR.
     */
    private static final String NO_RESULT = "No result";
    private static final String NOT_INIT = "DocumentReader not init";
    private static final String WRONG_SCENARIO = "This scenario is not supported";
    /**
     * Returned by showScanner while isShowing is set; only unregisterReceiver clears that flag.
     */
    private static final String IS_SHOWING_ALREADY = "Is showing already";
    /*package*/ static final String CAPTURE_SCENARIO = "Capture";
    /*package*/ CoreWrapper coreWrapper;
    /**
     * Set by initializeReader only after the context, native wrapper and license checks pass. It
     * is used to start activities, send the finish broadcast and pass to the core, so it stays
     * null until a successful call.
     */
    private Context context;

    /**
     * Checked by readRFID and startRFIDReader before any chip work; getCanUseAuthenticator also
     * accepts it in place of canUseAuthenticator.
     */
    boolean canRfid;
    boolean canUseAuthenticator;
    
    /**
     * Set once the scanner activity has been started and cleared in unregisterReceiver; while
     * true, a second showScanner is rejected with an error.
     */
    private boolean isShowing;
    /**
     * Same role as isShowing for the RFID activity launched by startRFIDReader.
     */
    private boolean isReading;

    /**
     * Created lazily by Instance(); together with the protected constructor it makes every caller
     * share one reader and all its fields.
     */
    private static DocumentReader mInstance = null;

    /**
     * Scanner mode constants, use it in executing scanner
     */
    public static final int CAPTURE_ACTIVITY = 0, FACE_DETECT_ACTIVITY = CAPTURE_ACTIVITY + 1;

    /**
     * Key for process broadcasting
     */
    public static final String DOC_READER_ACTION = "docReaderAction";
    /**
     * Key for error broadcasting
     */
    public static final String DOC_READER_ERROR_MSG = "docReaderErrorMsg";
    /**
     * Key for COMPLETION broadcasting
     */
    public static final String DOCUMENT_READER_CALLBACK = "documentReaderCallback";
    /**
     * Key for setting custom process parameters
     */
    public static final String PROCESS_PARAM = "processParam";

    /**
     * Keys read by parseResults: ContainerList is an object whose List array holds result
     * containers, and ProcessingFinished holds the status returned as the action.
     */
    private static final String JSON_CONTAINER_LIST = "ContainerList";
    private static final String JSON_CONTAINER_LIST_LIST = "List";
    private static final String JSON_PROCESSING_FINISHED = "ProcessingFinished";
    
    /**
     * Checks either the instance of DocumentReader is ready for processing
     */
    boolean documentReaderIsReady = false;
    /**
     * Includes more detailed description in case of documentReader initialization failed
     */
    String documentReaderStatus = null;
	/**
	 * Process parameters. Use it when you need to customize parameters for processing
	 */
    public ProcessParam processParams;
    /**
     * Last action status taken from a running recognition task; when it is 1, 2 or 3, that
     * recognizeImage call starts no new task and resets it to 0. startNewSession resets it too.
     */
    private int mCurrentProcessingStatus = DocReaderAction.PROCESS;
    
	/*package*/InitResult initResult;
    /**
     * Static, so only one initialization runs at a time; a second initializeReader call during a
     * run hands its completion to the running task instead of starting another.
     */
    private static AsyncTask<Void, Object, Void> initializationTask;
    /*package*/UniversalDataTransceiver universalDataTransceiver;
    
    public LicenseResult licenseResult;
    /**
     * Prefix for database downloads; prepareDatabase and runAutoUpdate append the manifest
     * identifier and "/db.json" to it.
     */
    private static final String DB_BASE_URL = "https://software.vendor.example/mobile_sdk_db/";
    /**
     * Static, so one database download runs at a time; prepareDatabase reattaches to a running
     * download, while runAutoUpdate drops its request.
     */
    private static AsyncTask<Void, Object, DbDownloadTaskResult> dbDownloadTask;

    /**
     * Lock for the reset in startNewSession, which clears the processing status and the results
     * together.
     */
    private static final Object mutex = new Object();

    /**
     * You can use it in case you need to set non-document-specific parameters.
     */
    public Functionality functionality;
    /**
     * Completion registered for the scanner and the RFID reader
     */
    private DocumentReaderCompletion documentReaderCompletion;

    /**
     * Documents processing results.
     */
    DocumentReaderResults documentReaderResults = new DocumentReaderResults();

    /**
     * Time mark set when the scanner opens or a single-image task starts; parseResults logs the
     * time elapsed since then when the core reports COMPLETE.
     */
    private long scannerStart;


    /**
     * When false, the next COMPLETE passing through notifyClient leaves the completion registered;
     * notifyClient then sets it back to true, so it affects one notification only.
     */
    private boolean clearReceiver = true;
    
    /**
     * Shared by recognizeImage, recognizeImageFrame and both recognizeVideoFrame overloads, so a
     * task started by any one of them makes frame calls skip.
     */
    private static AsyncTask<Void, Object, Map<String, Object>> recognitionTask;
    /**
     * Held separately from recognitionTask, so chip reading and image recognition can run at the
     * same time.
     */
    private static AsyncTask<Void, Object, Map<String, Object>> rfidReadingTask;


    /**
     * Keys for custom parameters
     */
    public ParamsCustomization customization;
    /**
     * License information
     */
    public LicenseResult licenseResult() {
        // Returns the shared LicenseResult singleton, not the public licenseResult field.
        return LicenseResult.Instance();
    }
    public ParamsCustomization customization() {
        // Returns the shared singleton rather than the customization field.
        return ParamsCustomization.Instance();
    }
    /**
     * Keys for custom functionality
     */
    public Functionality functionality() {
        // Returns the shared Functionality singleton; the rest of this class reads settings
        // through this method, not through the functionality field.
        return Functionality.Instance();
    }
    /**
     * RFID scenario parameters
     */
    public RfidScenario rfidScenario() {
        return RfidScenario.Instance();
    }
    /**
     * Version of documentReader used
     */
    public DocReaderVersion version;
    /**
     * List of available scenarios
     */
    public List<DocumentReaderScenario> availableScenarios = new ArrayList<>();
	/*package*/List<DocumentReaderScenarioFull> availableScenariosFull;

    /**
     * Finds an available scenario by its name, null if there is none
     */
    /*package*/ DocumentReaderScenarioFull getScenario(String name) {
        // A null list means no scenarios are loaded, so every name misses. Matching uses exact,
        // case-sensitive equals and returns the first hit. For example, a name differing only in
        // letter case from a loaded scenario returns null.
        if (availableScenariosFull == null) {
            return null;
        }
        for (DocumentReaderScenarioFull scenario : availableScenariosFull) {
            if (scenario.name.equals(name)) {
                return scenario;
            }
        }
        return null;
    }
	
    /**
     * The first call creates the instance; every later call returns the same object, so settings
     * and results are process-wide.
     */
    public static DocumentReader Instance() {
    	if(mInstance == null) {
    		mInstance = new DocumentReader();
    	}
        return mInstance;
    }

    /**
     * Get process parameters.
     * <br>Returns ProcessParam Class
     */
    public ProcessParam processParams() {
        return ProcessParam.Instance();
    }

    /**
     * Check is SDK initialized or not opinion
     */
    public boolean getDocumentReaderIsReady() {
        return documentReaderIsReady;
    }

    /**
     * Get documentReaderStatus as string
     */
    public String getDocumentReaderStatus() {
        return documentReaderStatus;
    }
    
    /**
     * Gets info about rfid capabilities
     */
    public boolean getCanRFID() {
    	return canRfid;
	}
    
    /**
     * Gets info about bluetooth authenticator capabilities
     */
    public boolean getCanUseAuthenticator() {
    	// True only if at least one of the two flags is set and the Bluetooth device API is
    	// present. For example, canRfid true with the API absent gives false.
    	return (canUseAuthenticator || canRfid) && Instance().functionality().isBTDeviceApiPresent();
	}

    /**
     * Start engine and initialize interface with database, that could be copied in application resources or
     * downloaded from server.
     *
     * @param context Application Context
     */
    public void initializeReader(Context context, byte[] license, DocumentReaderInitCompletion completion) {
        // Once initialized, the call does no work and reports the stored status at once, so
        // repeated calls cost nothing.
        if (documentReaderIsReady) {
            RegulaLog.d("===Document Reader initialized already===");
            completion.onInitCompleted(documentReaderIsReady, documentReaderStatus);
            return;
        } else {
            RegulaLog.d("===Document Reader init started===");
            if (context == null) {
                RegulaLog.d("Context passed is null, exiting");
                documentReaderStatus = "Not initialized";
                completion.onInitCompleted(documentReaderIsReady, documentReaderStatus);
                return;
            }
            // Placed after the null-context check because wrapper creation needs the context. On
            // failure a fixed message is reported and documentReaderStatus is left unchanged.
            if (!checkNativeWrapper(context)) {
                completion.onInitCompleted(false, "Cannot create native wrapper");
                return;
            }
            if (license == null) {
                RegulaLog.d("Result_License passed is null, exiting");
                documentReaderStatus = "Not initialized";
                completion.onInitCompleted(documentReaderIsReady, documentReaderStatus);
                return;
            }
            // The context is stored only after all checks pass, so a failed call keeps whatever
            // context was set before.
            this.context = context;
            // A missing or finished task is replaced by a new InitTask. A running one keeps
            // working and takes the new completion instead of starting a second native
            // initialization.
            if (initializationTask == null
                    || initializationTask.getStatus() == AsyncTask.Status.FINISHED) {
                initializationTask = new InitTask(context, license, completion).execute();
            } else {
                ((InitTask) initializationTask).setNewCompletion(completion);
            }
        }
    }

    /**
     * Clear current processing results
     */
    public void startNewSession() {
        // Returns silently, with no callback, when the reader is not ready.
        if (!documentReaderIsReady) {
            RegulaLog.d("Start new session failed: DocumentReader not init");
            return;
        }
        // The status reset lets the next recognizeImage start a task even after a terminal action.
        // Afterwards documentReaderResults is null, and notifyClient(int, String) forwards it as
        // it is.
        synchronized (mutex) {
            mCurrentProcessingStatus = DocReaderAction.PROCESS;
            if (documentReaderResults != null) {
                documentReaderResults.clear();
            }
            documentReaderResults = null;
            RegulaLog.d("Start new session, results cleared");
        }
        // The core is called with mode 12105 and the serialized process parameters; its reply may
        // carry a session log folder.
        JSONObject inputParamsJson = new JSONObject();
        Common.safePutKeyValue(inputParamsJson, PROCESS_PARAM, processParams().getCoreJson());
        String sessionResult = null;
        try {
            // Reflection failures from the wrapper are only logged; sessionResult then stays null
            // and the folder update below is skipped.
            sessionResult = coreWrapper.Process(null, 12105, null, inputParamsJson.toString());
        } catch (InvocationTargetException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        }
        if (sessionResult != null && !sessionResult.isEmpty()) {
            try{
                JSONObject jsonObject = new JSONObject(sessionResult);
                // optString is used, so a reply without the key still overwrites sessionLogFolder
                // with optString's default.
                processParams().sessionLogFolder = jsonObject.optString("sessionLogFolder");
            } catch (Exception e) {
                RegulaLog.d(e);
            }
        }
    }

    /**
     * Start new page processing
     */
    public void startNewPage() {
        // Like startNewSession but with mode 12106; results are not cleared and the core's reply
        // is ignored.
        if (!documentReaderIsReady) {
            RegulaLog.d("Start new page failed: DocumentReader not init");
            return;
        }
        JSONObject inputParamsJson = new JSONObject();
        Common.safePutKeyValue(inputParamsJson, PROCESS_PARAM, processParams().getCoreJson());
        try {
            coreWrapper.Process(null, 12106, null, inputParamsJson.toString());
        } catch (InvocationTargetException e) {
            RegulaLog.d(e);
        } catch (IllegalAccessException e) {
            RegulaLog.d(e);
        }
    }

    /**
     * Image object recognition
     * @param img Passed image
     * @param completion Callback with result, returns DocumentReaderResults Class
     */
    public void recognizeImage(Bitmap img, DocumentReaderCompletion completion) {
        // A null completion is dropped silently because there is nothing to report to. The checks
        // repeat in the overload so that building ImageInputParam never touches a null bitmap.
        if (completion == null) {
            RegulaLog.d("Completion is null, ignore");
            return;
        }
        if (!documentReaderIsReady) {
            RegulaLog.d("Recognize image failed: DocumentReader not init");
            completion.onCompleted(DocReaderAction.ERROR, null, NOT_INIT);
            return;
        }
        if (img == null) {
            completion.onCompleted(DocReaderAction.ERROR, null, RecognitionTask.FRAME_PASSED_IS_NULL);
            return;
        }
        // Width and height come from the bitmap itself, so callers of this overload never size the
        // input by hand.
        ImageInputParam params = new ImageInputParam(img.getWidth(), img.getHeight(), 254);
        recognizeImage(img, params, completion);
    }

    /**
     * Image object recognition
     * @param img Passed image
     * @param params Object of ImageInputParam Class
     * @param completion Callback with results
     */
    public void recognizeImage(Bitmap img, ImageInputParam params, DocumentReaderCompletion completion) {
        if (completion == null) {
            RegulaLog.d("Completion is null, ignore");
            return;
        }
        if (!documentReaderIsReady) {
            RegulaLog.d("Recognize image failed: DocumentReader not init");
            completion.onCompleted(DocReaderAction.ERROR, null, NOT_INIT);
            return;
        }
        if (img == null) {
            completion.onCompleted(DocReaderAction.ERROR, null, RecognitionTask.FRAME_PASSED_IS_NULL);
            return;
        }
        // An empty scenario skips the check. A named one must be among the loaded scenarios, and
        // the error then passes the current documentReaderResults, which may be null after
        // startNewSession.
        if (!processParams().scenario.isEmpty()){
			if (getScenario(processParams().scenario) == null) {
				RegulaLog.d("Not supported scenario!");
				completion.onCompleted(DocReaderAction.ERROR, documentReaderResults, WRONG_SCENARIO);
				return;
			}
		}
        try {
            // If a task is still running, get() blocks the calling thread until it ends and takes
            // its "action" value. If the map is null or has no action, unboxing throws and the
            // generic catch below reports ERROR.
            if (recognitionTask != null && recognitionTask.getStatus() != AsyncTask.Status.FINISHED) {
                mCurrentProcessingStatus = (Integer) recognitionTask.get().get("action");
                recognitionTask = null;
                RegulaLog.d("Recognition task cancelled to give priority for image processing");
            }
            RegulaLog.d("Current state: " + mCurrentProcessingStatus);
            // When the status is 1, 2 or 3 the waited task ended its session and reports through its
            // own completion: no task starts, and the status is reset for the next call.
            if ((recognitionTask == null || recognitionTask.getStatus() == AsyncTask.Status.FINISHED)
                    && (mCurrentProcessingStatus != DocReaderAction.COMPLETE
                    && mCurrentProcessingStatus != DocReaderAction.CANCEL
                    && mCurrentProcessingStatus != DocReaderAction.ERROR )) {
                // Each accepted image opens a new session, clearing earlier results and resetting
                // the status before the task starts.
                startNewSession();
                // A bitmap in another config is copied to ARGB_8888, so the buffer holds 4 bytes
                // per pixel. For example, a 100x50 image gives a 20000-byte array.
                if (img.getConfig() != Bitmap.Config.ARGB_8888) {
                    img = img.copy(Bitmap.Config.ARGB_8888, false);
                }
                ByteBuffer buffer = ByteBuffer.allocate(img.getByteCount());
                img.copyPixelsToBuffer(buffer);
                // The bitmap whose pixels were copied is recycled. If a copy was made, the copy is
                // recycled and the caller's original is not.
                img.recycle();
                RegulaLog.d("Starting bitmap processing, bitmap size: " + params.width + "*" +params.height);
                scannerStart = System.currentTimeMillis();
                // Mode 12104 is used here, while recognizeImageFrame and the byte[] video path use
                // 12101.
                recognitionTask = new RecognitionTask(
                        buffer.array(),
                        params,
                        12104,
                        completion).execute();
            } else {
                // Reached when the waited task ended with COMPLETE, CANCEL or ERROR; the reset
                // lets the following call start a task.
                mCurrentProcessingStatus = DocReaderAction.PROCESS;
            }
        } catch (OutOfMemoryError e) {
            RegulaLog.d(e.getMessage());
            completion.onCompleted(DocReaderAction.ERROR, null, IMAGE_TOO_BIG);
        } catch (Exception e) {
            RegulaLog.d(e);
            completion.onCompleted(DocReaderAction.ERROR, null, e.getMessage());
        }
    }

    private static final String IMAGE_TOO_BIG = "Image too big, causing OutOfMemory error";

    /**
     * Image object recognition, asynchronous
     * If recognition thread is busy, frame will be skipped.
     * @param img Passed image
     * @param params Object of ImageInputParam Class
     * @param completion Callback with results
     * @return true if the frame was passed for processing
     */
    public boolean recognizeImageFrame(Bitmap img,
                                       ImageInputParam params,
                                       DocumentReaderCompletion completion) {
        // Does not block: a busy task makes the frame be skipped with a false return. Unlike
        // recognizeImage, it starts no new session, so the core keeps its session across frames.
        if (completion == null) {
            RegulaLog.d("Completion is null, ignore");
            return false;
        }
        if (!documentReaderIsReady) {
            RegulaLog.d("Recognize image failed: DocumentReader not init");
            completion.onCompleted(DocReaderAction.ERROR, null, NOT_INIT);
            return false;
        }
        if (img == null) {
            completion.onCompleted(DocReaderAction.ERROR, null, RecognitionTask.FRAME_PASSED_IS_NULL);
            return false;
        }
        if (!processParams().scenario.isEmpty()){
            if (getScenario(processParams().scenario) == null) {
                RegulaLog.d("Not supported scenario!");
                completion.onCompleted(DocReaderAction.ERROR, documentReaderResults, WRONG_SCENARIO);
                return false;
            }
        }
        boolean isRequestSent = false;
        try {
            if (recognitionTask == null
                    || recognitionTask.getStatus() == AsyncTask.Status.FINISHED) {
                if (img.getConfig() != Bitmap.Config.ARGB_8888) {
                    img = img.copy(Bitmap.Config.ARGB_8888, false);
                }
                ByteBuffer buffer = ByteBuffer.allocate(img.getByteCount());
                img.copyPixelsToBuffer(buffer);
                img.recycle();
                RegulaLog.d("Starting bitmap processing, bitmap size: " + params.width + "*" +params.height);
                recognitionTask = new RecognitionTask(buffer.array(),
                        params,
                        12101,
                        completion).execute();
                // Becomes true only after the task is executed; a skipped frame or an
                // OutOfMemoryError returns false.
                isRequestSent = true;
            } else {
                RegulaLog.d("Skip recognizeImageFrame");
            }
        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught here; other exceptions reach the caller.
            RegulaLog.d(e.getMessage());
            completion.onCompleted(DocReaderAction.ERROR, null, IMAGE_TOO_BIG);
        }
        return isRequestSent;
    }

    /**
     * Use for video processing
     * @param data Frame data
     * @param params Object of ImageInputParam Class
     * @param completion Callback with results
     */
    public void recognizeVideoFrame(byte[] data,
                                    ImageInputParam params,
                                    DocumentReaderCompletion completion) {
        // Raw frame bytes go to the task as given, with no bitmap conversion, no null check on
        // data and no new session.
        if (completion == null) {
            RegulaLog.d("Completion is null, ignore");
            return;
        }
        if (!documentReaderIsReady) {
            RegulaLog.d("Recognize frame failed: DocumentReader not init");
            completion.onCompleted(DocReaderAction.ERROR, null, NOT_INIT);
            return;
        }
        if (!processParams().scenario.isEmpty()){
            if (getScenario(processParams().scenario) == null) {
                RegulaLog.d("Not supported scenario!");
                completion.onCompleted(DocReaderAction.ERROR, documentReaderResults, WRONG_SCENARIO);
                return;
            }
        }
        // This overload tests RecognitionTask.isFinished() rather than the AsyncTask status; the
        // cast holds because every task stored in recognitionTask is a RecognitionTask.
        if (recognitionTask == null || ((RecognitionTask) recognitionTask).isFinished()) {
            recognitionTask = new
                    RecognitionTask(data, params, 12101, completion).execute();
        } else {
            RegulaLog.d("Skip video frame");
        }
    }
    /**
     * Use for video processing
     * @param data CoreImageData for current frame
     * @param params Object of ImageInputParam Class
     * @param completion Callback with results
     */
    protected void recognizeVideoFrame(CoreImageData[] data,
                                       ImageInputParam params,
                                       DocumentReaderCompletion completion) {
        // Frames already in core image form take mode 12104 here, unlike the 12101 used by the
        // byte[] overload.
        if (completion == null) {
            RegulaLog.d("Completion is null, ignore");
            return;
        }
        if (!documentReaderIsReady) {
            RegulaLog.d("Recognize frame failed: DocumentReader not init");
            completion.onCompleted(DocReaderAction.ERROR, null, NOT_INIT);
            return;
        }
        if (!processParams().scenario.isEmpty()){
            if (getScenario(processParams().scenario) == null) {
                RegulaLog.d("Not supported scenario!");
                completion.onCompleted(DocReaderAction.ERROR, documentReaderResults, WRONG_SCENARIO);
                return;
            }
        }
        if (recognitionTask != null && recognitionTask.getStatus() != AsyncTask.Status.FINISHED) {
            RegulaLog.d("Skip video frame");
        } else {
            recognitionTask = new
                    RecognitionTask(data, params, 12104, completion).execute();
        }
    }

    /**
     * Run scanner with custom camera id, if there is such
     * @param cameraId Required camera id, -1 by default
     * @param completion Callback with results
     */
    public void showScanner(int cameraId, DocumentReaderCompletion completion) {
        // The checks run in order: completion, readiness, then an open scanner. Each failure
        // reports ERROR with null results.
        if (completion == null) {
            RegulaLog.d("Completion is null, ignore");
            return;
        }
        if (!documentReaderIsReady) {
            RegulaLog.d("Show scanner failed: DocumentReader not init");
            completion.onCompleted(DocReaderAction.ERROR, null, NOT_INIT);
            return;
        }
        if (isShowing) {
            RegulaLog.d(IS_SHOWING_ALREADY);
            completion.onCompleted(DocReaderAction.ERROR, null, IS_SHOWING_ALREADY);
            return;
        }
        // With picture-on-bounds enabled and any scenario other than Capture, the scenario is
        // saved and switched to "Locate". notifyClient restores it on a terminal action; for
        // example, scenario A becomes Locate while scanning and A again after COMPLETE.
        if (functionality().isPictureOnBoundsReady()) {
            if (!Instance().processParams().scenario.equals(DocumentReader.CAPTURE_SCENARIO)) {
            	savedScenario = Instance().processParams().scenario;
                DocumentReader.Instance().processParams().scenario = "Locate";
            }
        }
        try {
            // The completion is registered before the activity starts so that its results reach
            // the caller through notifyClient; startNewSession clears old results first.
            registerCompletion(completion);
            startNewSession();
            // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity.
            // The camera id and the capture activity class travel as extras to
            // CameraPermissionsActivity.
            Intent intent = new Intent(context, CameraPermissionsActivity.class);
            intent.putExtra(CommonKeys.CAMERA_ID, cameraId);
            intent.putExtra("camActivityType", CaptureActivity2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // isShowing is set only after startActivity returns; if startActivity throws, the
            // catch unregisters the completion instead.
            isShowing = true;
            scannerStart = System.currentTimeMillis();
        } catch (Exception e) {
            RegulaLog.d(e);
            completion.onCompleted(DocReaderAction.ERROR, null, e.getMessage());
            unregisterReceiver();
        }
    }

    /**
     * Run scanner with default camera id
     * @param completion Callback with results
     */
    public void showScanner(DocumentReaderCompletion completion) {
        // -1 is the default camera id passed on.
        showScanner(-1, completion);
    }

    /**
     * Stop scanner activity
     */
	public void stopScanner() {
		// Sends the finish broadcast and unregisters the completion, so no further scanner
		// callbacks reach the caller.
		finishActivity();
	}

    /**
     * Read RFID chip using NFC
     * @param tag Instance of IsoDep Class discovered by NFC adapter in readRFID argument
     * @param completion Give the results
     */
    public void readRFID(IsoDep tag, DocumentReaderCompletion completion) {
        // IsoDep is wrapped as IUniversalNfcTag so that all four overloads end in one
        // implementation.
        readRFID(new IsoDepUniversalWrapper(tag), completion, null);
    }

    /**
     * Read RFID chip using NFC
     * @param tag Instance of IsoDep Class discovered by NFC adapter in readRFID argument
     * @param completion Give the results
     */
    public void readRFID(IUniversalNfcTag tag, DocumentReaderCompletion completion) {
        readRFID(tag, completion, null);
    }

    /**
     * Read RFID chip using NFC
     * @param tag Instance of IsoDep Class discovered by NFC adapter in readRFID argument
     * @param completion Give the results
     * @param request Requests for accessing more specific fields
     */
    public void readRFID(IsoDep tag, DocumentReaderCompletion completion, RfidReaderRequest request) {
        readRFID(new IsoDepUniversalWrapper(tag), completion, request);
    }

    /**
     * Read RFID chip using NFC
     * @param tag Instance of IsoDep Class discovered by NFC adapter in readRFID argument
     * @param completion Give the results
     * @param request Requests for accessing more specific fields
     */
    public void readRFID(IUniversalNfcTag tag, DocumentReaderCompletion completion, RfidReaderRequest request) {
        // The completion goes straight to RfidTask instead of being registered. A call made while
        // a read is running is dropped without invoking it.
        if (completion == null) {
            RegulaLog.d("Completion is null, ignoring");
            return;
        }
        if (!documentReaderIsReady) {
            RegulaLog.d("Read RFID failed: DocumentReader not init");
            completion.onCompleted(DocReaderAction.ERROR, null, NOT_INIT);
            return;
        }
        if (!canRfid) {
            RegulaLog.d("RFID not init");
            completion.onCompleted(DocReaderAction.ERROR, null, "This RFID capability is false");
            return;
        }
        if(tag == null) {
            RegulaLog.d("Tag passed is null");
            completion.onCompleted(DocReaderAction.ERROR, null, "Tag passed is null");
            return;
        }
        if (rfidReadingTask == null || rfidReadingTask.getStatus() == AsyncTask.Status.FINISHED) {
            rfidReadingTask = new RfidTask(tag, completion, request).execute();
        }
    }

    /**
     * Launch new RFID Activity for reading RFID data
     * @param completion Give the results
     */
    public void startRFIDReader(DocumentReaderCompletion completion) {
        // Set before any check, so even a rejected call leaves the next COMPLETE through
        // notifyClient keeping the completion registered.
        clearReceiver = false;
        if (completion == null) {
            RegulaLog.d("Completion is null, ignore");
            return;
        }
        if (!documentReaderIsReady) {
            RegulaLog.d("Start RFID reader failed: DocumentReader not init");
            completion.onCompleted(DocReaderAction.ERROR, null, NOT_INIT);
            return;
        }
        if (!canRfid) {
            RegulaLog.d("RFID not init");
            completion.onCompleted(DocReaderAction.ERROR, null, "This RFID capability is false");
            return;
        }
        if (isReading) {
            RegulaLog.d("Is reading chip already");
            completion.onCompleted(DocReaderAction.ERROR, null, "Is reading chip already");
            return;
        }
        try {
            registerCompletion(completion);
            // Same launch pattern as showScanner; isReading is set only after the start succeeds.
            Intent intent = new Intent(context, RfidActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            isReading = true;
        } catch (Exception e) {
            RegulaLog.d(e);
            completion.onCompleted(DocReaderAction.ERROR, null, e.getMessage());
            unregisterReceiver();
        }
    }
	
	/**
	 * Shares finishActivity with stopScanner, so it also clears isShowing.
	 */
	public void stopRFIDReader() {
		finishActivity();
	}

	/**
	 * Broadcasts the "finishActivity" action to any open reader activity, but only when a context
	 * exists. It then always clears the completion and both flags, whichever flow was active.
	 */
	private void finishActivity() {
        Intent finishIntent = new Intent("finishActivity");
        if(context != null) {
            context.sendBroadcast(finishIntent);
        }
        unregisterReceiver();
	}

    /**
     * Prepares database for reading
     * <br> Downloads database files, if it isn’t there OR skip downloading for default database
     * @param context Application context
     * @param databaseManifest Database manifest file identifier
     * @param completion Callback with progress and completion result, returns boolean
     */
    public void prepareDatabase(Context context,
                                String databaseManifest,
                                DocumentReaderPrepareCompletion completion) {
        // If the wrapper cannot be created, the method returns without calling the completion.
        if (!checkNativeWrapper(context)) {
            return;
        }
        JSONObject params = new JSONObject();
        // The core is asked with mode 12109 and the wrapper's root file path whether a database
        // download is needed.
        Common.safePutKeyValue(params, "initParam", new InitParam(Instance().coreWrapper.rootFilePath).toJson());
        String result = null;
        try {
            result = coreWrapper.Process(context,
                    12109,
                    null,
                    params.toString());
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        // A failed or empty core reply reports failure; the exception itself is only logged.
        if (result == null || result.isEmpty()) {
            completion.onPrepareCompleted(false, "Something went wrong, please, see logcat output");
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            // optBoolean yields false when the key is absent, so a reply without it counts as
            // "Database is ready".
            boolean isJsonDownload = json.optBoolean("downloadDbJson");
            if (!isJsonDownload) {
                completion.onPrepareCompleted(true, "Database is ready");
                return;
            }
            // For example, a manifest id of Full gives the prefix followed by "Full/db.json".
            String dbUrl = DB_BASE_URL + databaseManifest + "/" + "db.json";
            if (dbDownloadTask == null
                    || dbDownloadTask.getStatus() == AsyncTask.Status.FINISHED) {
                dbDownloadTask = new DbDownloadTask(dbUrl, completion, false).execute();
            } else {
                ((DbDownloadTask) dbDownloadTask).setNewCompletion(completion);
            }
        } catch (JSONException e) {
            RegulaLog.d(e);
            completion.onPrepareCompleted(false, "Something went wrong, please, see logcat output");
        }
    }

    /**
     * Runs database auto update
     * <br>Downloads database files unless a download is already running
     * @param context Application context
     * @param databaseManifest Database manifest file identifier
     * @param completion Callback with progress and completion result, returns boolean
     */
    public void runAutoUpdate(Context context,
                              String databaseManifest,
                              DocumentReaderPrepareCompletion completion) {
        // Unlike prepareDatabase, the core is not asked first, so a download always starts when
        // none is running. Its third argument is true here and false in prepareDatabase.
        if (!checkNativeWrapper(context)) {
            return;
        }
        if (dbDownloadTask == null
                || dbDownloadTask.getStatus() == AsyncTask.Status.FINISHED) {
            String dbUrl = DB_BASE_URL + databaseManifest + "/" + "db.json";
            dbDownloadTask = new DbDownloadTask(dbUrl, completion, true).execute();
        }
    }

    /**
     * Deinitialize reader engine
     */
    public void deinitializeReader() {
        // The core is called with mode 12107; the ready flag is cleared even if that call throws,
        // so later calls report NOT_INIT. coreWrapper is kept, so checkNativeWrapper will not
        // recreate it.
        try {
            coreWrapper.Process(null, 12107, null, null);
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        documentReaderIsReady = false;
    }

    /**
     * Protected so that instances come from Instance(); the field initializers run once, on first
     * use.
     */
    protected DocumentReader() {
    }

    /**
     * Works on the singleton even though it is static. The wrapper is built once, with the
     * application context, and then given the log setting from processParams. A null context
     * throws NullPointerException at getApplicationContext.
     */
    static boolean checkNativeWrapper(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (Instance().coreWrapper == null) {
            Instance().coreWrapper = new CoreWrapper(applicationContext);
            Instance().setEnableCoreLogs(Instance().processParams().isLogEnable());
        }
        return Instance().coreWrapper != null;
    }

    /**
     * Optional keys (online, serviceURL, dbID, dbAutoUpdate) are added only when their
     * Functionality setting is set or non-empty. uvTorchEnabled is copied into processParams
     * before its JSON is taken, so the core sees the frame's torch state.
     */
    protected String getProcessParams(ImageInputParam params, boolean isRfid) {
        JSONObject inputParamsJson = new JSONObject();
        String inputJson = params.toJson();
        Common.safePutKeyValue(inputParamsJson, "imageInputParam", inputJson);
        if (functionality().isOnlineMode()) {
            Common.safePutKeyValue(inputParamsJson, "online", "true");
        }
        if (functionality().getServiceURL() != null && functionality().getServiceURL().isEmpty() == false) {
            Common.safePutKeyValue(inputParamsJson, "serviceURL", functionality().getServiceURL());
        }
        if (functionality().getDatabaseIdentifier() != null && functionality().getDatabaseIdentifier().isEmpty() == false) {
            Common.safePutKeyValue(inputParamsJson, "dbID", functionality().getDatabaseIdentifier());
        }
        if (functionality().isDatabaseAutoupdate()) {
            Common.safePutKeyValue(inputParamsJson, "dbAutoUpdate", String.valueOf(true));
        }
        Common.safePutKeyValue(inputParamsJson, "cameraType", params.cameraType);
        processParams().uvTorchEnabled = params.uvTorchEnabled;
        Common.safePutKeyValue(inputParamsJson, PROCESS_PARAM, processParams().getCoreJson());
        return inputParamsJson.toString();
    }

    /**
     * Returns the core's raw JSON, or null if the wrapper throws; the full input parameters are
     * logged before the call.
     */
    protected String process(byte[] imgData, ImageInputParam params, int processMode) {
        RegulaLog.d("Process: Passing to CORE");
        long start = System.currentTimeMillis();
        String inputParams = getProcessParams(params, false);
        RegulaLog.d("InputParams: " + inputParams);
        String result = null;
        try {
            result = coreWrapper.Process(context, processMode, imgData, inputParams);
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        RegulaLog.d(String.format("Process: Received from CORE in %1$d ms", (System.currentTimeMillis() - start)));
        return result;
    }

    /**
     * Same flow as the byte[] overload, but the wrapper call takes an extra trailing null
     * argument.
     */
    protected String process(CoreImageData[] imgData, ImageInputParam params, int processMode) {
        RegulaLog.d("Process: Passing to CORE");
        long start = System.currentTimeMillis();
        String inputParams = getProcessParams(params, false);
        RegulaLog.d("InputParams: " + inputParams);
        String result = null;
        try {
            result = coreWrapper.Process(context, processMode, imgData, inputParams, null);
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        RegulaLog.d(String.format("Process: Received from CORE in %1$d ms", (System.currentTimeMillis() - start)));
        return result;
    }

    /**
     * The result map carries "action" in every case. It also holds "docReaderResults" on success,
     * "error" on failure or empty input, and only "action" for the white/UV case below.
     */
    Map<String, Object> parseResults(String result) {
        Map<String, Object> results = new HashMap<>();
        if (result == null || result.isEmpty()) {
            results.put("error", NO_RESULT);
            results.put("action", DocReaderAction.COMPLETE);
            return results;
        }

        int jsonStatus;
        DocumentReaderResults processedResults = new DocumentReaderResults();

        try {
            JSONObject jsonObject = new JSONObject(result);
            // getInt throws when ProcessingFinished is missing, and the catch below turns that
            // into ERROR. ChipPage defaults to 0 when absent.
            jsonStatus = jsonObject.getInt(JSON_PROCESSING_FINISHED);
            RegulaLog.d("Process: Completed from JSON = " + jsonStatus);
            processedResults.chipPage = jsonObject.optInt("ChipPage", 0);
            if (jsonObject.has("morePagesAvailable")) {
                processedResults.morePagesAvailable = jsonObject.getInt("morePagesAvailable");
            }
            if (jsonObject.has("resultRfid")) {
                processedResults.rfidResult = jsonObject.getInt("resultRfid");
            }
            boolean hasUvLight = false;
            boolean hasWhiteLight = false;
            // Only the UV and full white entries are noted; other light types are read and
            // ignored.
            if (jsonObject.has("lightType")) {
                JSONArray ja = jsonObject.getJSONArray("lightType");
                int[] lightTypes = new int[(ja.length())];
                for (int i = 0; i < ja.length(); i++) {
                    lightTypes[i] = ja.optInt(i);
                    if (lightTypes[i] == eRPRM_Lights.RPRM_LIGHT_UV) {
                        hasUvLight = true;
                    } else if (lightTypes[i] == eRPRM_Lights.RPRM_LIGHT_WHITE_FULL) {
                        hasWhiteLight = true;
                    }
                }
            }
            if (jsonObject.has("resolutionType")) {
                // highResolution is true only for resolutionType 1 and stays at its default when
                // the key is absent.
                processedResults.highResolution = jsonObject.getInt("resolutionType") == 1;
            }
            // When UV and white light both appear, PROCESS_WHITE_UV_IMAGES is returned at once with
            // no results; containers and images are not parsed.
            if (hasUvLight && hasWhiteLight) {
                results.put("action", DocReaderAction.PROCESS_WHITE_UV_IMAGES);
                return results;
            }
            if (jsonObject.has(JSON_CONTAINER_LIST)) {
                processedResults.jsonResult = new DocumentReaderJsonResult();
                // Containers are iterated in the order returned by sortJSONArrayForParse, and the
                // lexical field list below depends on that order.
                final JSONArray containerList = ResultsJsonParser.sortJSONArrayForParse(
                        jsonObject.getJSONObject(JSON_CONTAINER_LIST)
                                .getJSONArray(JSON_CONTAINER_LIST_LIST));
                RegulaLog.d("Process: Iterating Container List");
                // Cases 3, 17 and 18 pass the current array to parseExtendedValues, while case 15
                // replaces the variable with a new array. The array current after the last
                // container is the one that becomes textResult.
                JSONArray lexicalFieldList = new JSONArray();
                for (int i = 0; i < containerList.length(); i++) {
                    JSONObject container = containerList.getJSONObject(i);
                    // Empty containers are skipped, as are containers whose group fails to parse;
                    // neither is added to jsonResult.
                    if (container == null || container.length() == 0) {
                        continue;
                    }
                    DocumentReaderJsonResultGroup one = ResultsJsonParser.parseJsonGroup(container);
                    if(one == null) {
                        continue;
                    }
                    // Every parsed group is stored before the type switch, so types with no case
                    // below still appear in jsonResult.
                    processedResults.jsonResult.results.add(one);
                    // result types as reported by the core
                    switch (one.resultType) {
                        case 3:
                        case 17:
                        case 18:
                            ResultsJsonParser.parseExtendedValues(lexicalFieldList, one.resultType, container);
                            break;
                        case 20:
                            // Checks from every type-20 container accumulate in one authenticity
                            // result.
                            if (processedResults.authenticityResult == null) {
                                processedResults.authenticityResult = new DocumentReaderAuthenticityResult();
                            }
                            processedResults.authenticityResult.checks.addAll(ResultsJsonParser.parseAuthenticityChecks(container));
                            break;
                        case 61:
                        case 62:
                        case 85:
                            // Each of these types overwrites documentPosition, so the last such
                            // container wins.
                            processedResults.documentPosition = ResultsJsonParser.parseBounds(container, one.resultType);
                            break;
                        case 15:
                            lexicalFieldList = ResultsJsonParser.parseOcrLexicalAnalyze(container);
                            break;
                        case 6:
                        case 19:
                        case 103:
                            // Graphic fields from all matching containers accumulate; a null list
                            // is skipped.
                            List<DocumentReaderGraphicField> fields = ResultsJsonParser.parseGraphics(container);
                            if (fields != null) {
                                if (processedResults.graphicResult == null) {
                                    processedResults.graphicResult = new DocumentReaderGraphicResult();
                                }
                                processedResults.graphicResult.fields.addAll(fields);
                            }
                            break;
                        case 5:
                            // The first container's result becomes barcodeResult as it is; later
                            // ones add only their fields. If the first result is null, the next
                            // container's result is assigned whole.
                            DocumentReaderBarcodeResult brc = ResultsJsonParser.parseBarcodes(container);
                            if (processedResults.barcodeResult == null) {
                                processedResults.barcodeResult = brc;
                            } else if (brc != null && brc.fields != null) {
                                processedResults.barcodeResult.fields.addAll(brc.fields);
                            }
                            break;
                        case 30:
                            // Overwritten by each type-30 container; the last one wins.
                            processedResults.imageQuality = ResultsJsonParser.parseImageQa(container);
                            break;
                        case 9:
                            // One candidate is added per type-9 container, in container order.
                            if (processedResults.documentType == null) {
                                processedResults.documentType = new ArrayList<>();
                            }
                            processedResults.documentType.add(ResultsJsonParser.parseOneCandidate(container));
                            break;
                        case 104:
                            processedResults.rfidSessionData = ResultsJsonParser.parseRfidSessionData(container);
                    }
                }
                // textResult is built from the lexical field list even when no container filled
                // it, and overallResult is taken from its status when the result is not null.
                processedResults.textResult = DocumentReaderTextResult.fromJson(ResultsJsonParser.getFieldsJSONObject(lexicalFieldList));

                if (processedResults.textResult != null) {
                    processedResults.overallResult = processedResults.textResult.status;
                }
                RegulaLog.d("Process: Container List iteration finished");
            }
            RegulaLog.d("Process: Getting cropped images");
            // Cropped images are requested after container parsing, even when ContainerList is
            // absent. Each non-null image becomes a graphic field of type 207 with a rect covering
            // the whole image.
            CoreImageData[] imgResult = coreWrapper.GetRichDocumentImages(context);
            if (imgResult != null) {
                RegulaLog.d("Process: Cropped images got: " + imgResult.length);
                if (imgResult.length > 0) {
                    if (processedResults.graphicResult == null) {
                        processedResults.graphicResult = new DocumentReaderGraphicResult();
                    }
                    for (CoreImageData oneImage : imgResult) {
                        if (oneImage == null) {
                            continue;
                        }
                        DocumentReaderGraphicField graphicField = new DocumentReaderGraphicField();
                        graphicField.fieldType = 207;
                        graphicField.light = oneImage.light;
                        graphicField.setImageData(oneImage.imgBytes, oneImage.width, oneImage.height);
                        graphicField.sourceType = oneImage.type;
                        graphicField.pageIndex = oneImage.pageIndex;
                        graphicField.fieldRect = new FieldRect(0,0, oneImage.width, oneImage.height);
                        processedResults.graphicResult.fields.add(graphicField);
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or core failure drops the partial results and reports ERROR with the
            // exception message.
            RegulaLog.d(e);
            results.put("action", DocReaderAction.ERROR);
            results.put("error", e.getMessage());
            return results;
        }
        // The elapsed time is logged only for COMPLETE and is measured from the last scannerStart.
        if (jsonStatus == DocReaderAction.COMPLETE) {
            long timeFinished = System.currentTimeMillis();
            RegulaLog.d("Process: PROCESSING_FINISHED in: " + (timeFinished - scannerStart) + " ms");
        }
        // The core's status goes to the caller unchanged as the action.
        results.put("action", jsonStatus);
        results.put("docReaderResults", processedResults);
        return results;
    }
    /**
     * Single slot: a newer registration replaces the older one without notifying it.
     */
    private void registerCompletion(DocumentReaderCompletion _completion) {
        documentReaderCompletion = _completion;
    }

    /**
     * Clears the completion and both activity flags together, allowing a new scanner or RFID
     * launch.
     */
    private void unregisterReceiver() {
        documentReaderCompletion = null;
        isShowing = false;
        isReading = false;
    }

    protected void notifyClient(int action, String msg) {
        notifyClient(action, documentReaderResults, msg);
    }

    /**
     * The completion is called first, then cleanup runs for ERROR, CANCEL, or COMPLETE when
     * clearReceiver is true. For example, after startRFIDReader the first COMPLETE keeps the
     * completion and resets the flag, so a second COMPLETE unregisters it.
     */
    protected void notifyClient(int action, DocumentReaderResults results, String msg) {
        if (documentReaderCompletion != null) {
            documentReaderCompletion.onCompleted(action, results, msg);
        }
        if (action == DocReaderAction.ERROR || action == DocReaderAction.CANCEL || (action == DocReaderAction.COMPLETE && clearReceiver)) {
            unregisterReceiver();
            if (savedScenario != null){
            	Instance().processParams().scenario = savedScenario;
            	savedScenario = null;
			}
        }
        if (!clearReceiver) {
            clearReceiver = true;
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * action carries a DocReaderAction value; results are null on many error paths in this class.
     */
    public interface DocumentReaderCompletion {
        void onCompleted(int action, DocumentReaderResults results, String error);
    }

    public interface DocumentReaderInitCompletion {
        void onInitCompleted(boolean success, String error);

    }

    /**
     * onPrepareCompleted is called directly by prepareDatabase for outcomes decided by the core
     * reply; download outcomes come from DbDownloadTask.
     */
    public interface DocumentReaderPrepareCompletion {
        void onPrepareCompleted(boolean success, String error);
        void onPrepareProgressChanged(int progress);
    }

    /**
     * Passed through readRFID to RfidTask; it receives an OID string and returns a string.
     */
    public interface RfidReaderRequest {
        String onRfidReaderRequest(String oid);
    }

    /**
     * Enables or disables the internal C++ Core logs and the SDK logs
     * @param enable true to enable logging
     */
    public void setEnableCoreLogs(boolean enable) {
        // The wrapper is updated only if it exists, while the SDK log flag is set regardless. A
        // wrapper created later takes processParams().isLogEnable() instead of this value.
        if (Instance().coreWrapper != null){
            Instance().coreWrapper.setEnableLogs(enable);
        }

        RegulaLog.isEnableLog = enable;
    }
}
