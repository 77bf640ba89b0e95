/*
 * Runs one recognition pass off the UI thread. doInBackground checks that the reader is ready and
 * that the inputs are valid, then passes either the single frame or the CoreImageData array to
 * DocumentReader.process with the command. It then turns the returned string into a map through
 * parseResults. On any failure it calls publishProgress and returns null, so the completion still
 * runs on the UI thread through onProgressUpdate, and onPostExecute then does nothing more. On
 * success, onPostExecute reads the action, error and results from the map, stores the results on
 * the DocumentReader singleton and calls the completion once.
 */
package com.ralnevio.documentreader.api;

import android.os.AsyncTask;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.enums.DocReaderAction;
import com.ralnevio.documentreader.api.params.ImageInputParam;
import com.ralnevio.documentreader.api.results.DocumentReaderResults;

import java.util.Map;

/**
 * Task to recognise the object on the given image.
 */
class RecognitionTask extends AsyncTask<Void, Object, Map<String, Object>> {

    /**
     * These two messages are package-visible, unlike the two private ones below.
     */
    static final String NOT_INITIALIZED = "Not initialized";
    static final String FRAME_PASSED_IS_NULL = "Frame passed in is null";
    private static final String IMAGE_INPUT_PARAMS_ARE_NULL = "ImageInputParams are null";
    private static final String IMAGE_INPUT_PARAMS_ARE_WRONG = "ImageInputParams are wrong";

    /**
     * Each constructor sets only one of frame and coreImageData, and doInBackground picks its
     * process overload by testing frame first.
     */
    private byte[] frame;
    private ImageInputParam imageInputParam;
    private int command;
    private DocumentReader.DocumentReaderCompletion completion;
    private CoreImageData[] coreImageData;
    /**
     * Set in onPostExecute before its null check, so a run that failed also counts as finished; a
     * cancelled AsyncTask never reaches onPostExecute and stays false.
     */
    private boolean isFinished;

    /**
     * Taken at construction, so the total time logged in onPostExecute includes time spent waiting
     * in the executor queue.
     */
    private long start;

    /**
     * Single-frame constructor; coreImageData stays null and isFinished keeps its default false.
     */
    RecognitionTask(byte[] frame, ImageInputParam imageInputParam, int command, DocumentReader.DocumentReaderCompletion completion) {
        this.frame = frame;
        this.imageInputParam = imageInputParam;
        this.completion = completion;
        this.command = command;
        RegulaLog.d("******************** Recognition task created ********************");
        start = System.currentTimeMillis();
    }

    /**
     * Multi-image constructor; frame stays null, which sends doInBackground down the array branch.
     */
    RecognitionTask(CoreImageData[] coreImageData, ImageInputParam imageInputParam, int command, DocumentReader.DocumentReaderCompletion completion) {
        this.coreImageData = coreImageData;
        this.imageInputParam = imageInputParam;
        this.completion = completion;
        this.command = command;
        isFinished = false;
        RegulaLog.d("******************** Recognition task created ********************");
        start = System.currentTimeMillis();
    }


    @Override
    protected Map<String, Object> doInBackground(Void... v) {
        // check if initialized
        if (!DocumentReader.Instance().documentReaderIsReady) {
            RegulaLog.d("Process: Started frame processing");
            RegulaLog.d(NOT_INITIALIZED);
            // Like the later checks, this goes through publishProgress. Code 3 is used for every
            // failure in this method.
            publishProgress(DocReaderAction.ERROR, null, NOT_INITIALIZED);
            return null;
        }
        // check if frame is not null
        if (frame == null && coreImageData == null) {
            // Reached only when both inputs are null; from here on, errors carry the singleton's
            // current results rather than null.
            RegulaLog.d(FRAME_PASSED_IS_NULL);
            publishProgress(DocReaderAction.ERROR, DocumentReader.Instance().documentReaderResults, FRAME_PASSED_IS_NULL);
            return null;
        }
        // check if other params are not null
        if (imageInputParam == null) {
            RegulaLog.d(IMAGE_INPUT_PARAMS_ARE_NULL);
            publishProgress(DocReaderAction.ERROR, DocumentReader.Instance().documentReaderResults, IMAGE_INPUT_PARAMS_ARE_NULL);
            return null;
        }

        // Both dimensions must be positive; for example width 640 with height 0 is rejected before
        // any native processing.
        if (imageInputParam.width <= 0 || imageInputParam.height <= 0) {
            RegulaLog.d("Image width or height is 0");
            publishProgress(DocReaderAction.ERROR, DocumentReader.Instance().documentReaderResults, IMAGE_INPUT_PARAMS_ARE_WRONG);
            return null;
        }

        RegulaLog.d("Process: Input checks done, processing started");
        long processStart = System.currentTimeMillis();

        String res;
        try {
            if (frame != null) {
                RegulaLog.d("Process: one frame");
                res = DocumentReader.Instance().process(frame, imageInputParam, command);
            } else {
                RegulaLog.d("Process: more than one image");
                res = DocumentReader.Instance().process(coreImageData, imageInputParam, command);
            }
            long processFinish = System.currentTimeMillis();
            RegulaLog.d("Process: processing finished in: " + (processFinish - processStart) + " ms");
            RegulaLog.d("Process, result: " + res);
        } catch (Exception e) {
            publishProgress(DocReaderAction.ERROR, DocumentReader.Instance().documentReaderResults, e.getMessage());
            return null;
        }

        RegulaLog.d("Parsing results started");
        long parsingStart = System.currentTimeMillis();
        // The map must hold an Integer under "action", because onPostExecute unboxes it without a
        // check.
        Map<String, Object> results = DocumentReader.Instance().parseResults(res);
        long parsingFinish = System.currentTimeMillis();
        RegulaLog.d("Parsing results finished in: " + (parsingFinish - parsingStart) + " ms");

        return results;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // Runs on the UI thread; the casts depend on every publishProgress call passing action,
        // results and message in that order.
        completion.onCompleted((int) values[0], (DocumentReaderResults) values[1], (String) values[2]);
    }

    @Override
    protected void onPostExecute(final Map<String, Object> results) {
        super.onPostExecute(results);

        isFinished = true;

        // errors were already reported from doInBackground
        if (results == null) {
            return;
        }

        // Unboxing a missing "action" value would throw a NullPointerException here.
        final int action = (int) results.get("action");
        String error = null;
        if (results.containsKey("error")) {
            error = (String) results.get("error");
        }
        DocumentReaderResults documentReaderResults = null;
        if (results.containsKey("docReaderResults")){
            documentReaderResults = (DocumentReaderResults) results.get("docReaderResults");
        }

        // Overwrites the shared results, with null when the map has no "docReaderResults" key;
        // later failing tasks report this value.
        DocumentReader.Instance().documentReaderResults = documentReaderResults;
        completion.onCompleted(action, documentReaderResults, error);
        // Clearing these after the callback lets the frame bytes and the callback be collected
        // while the task object lives on, and keeps the completion from being called again.
        frame = null;
        completion = null;

        long finish = System.currentTimeMillis();
        RegulaLog.d("********************Recognition task finished in: " + (finish -start) + " ms********************");
    }

    public boolean isFinished() {
        return isFinished;
    }

}
