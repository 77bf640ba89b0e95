/*
 * Downloads a database file in the background. It fetches a description from dbUrl and has the
 * core turn it into a download address and an expected hash. It then streams the file into a temp
 * folder under the core's root path, checks its MD5 against that hash and copies it to the root
 * db.dat, or to update/db.dat for an update. Progress reaches the completion listener as whole
 * percentages on the UI thread, and the final status and message reach it in onPostExecute, after
 * which the listener is dropped. setNewCompletion lets another listener take over a running task.
 */
package com.ralnevio.documentreader.api;

import android.os.AsyncTask;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.results.DbDownloadTaskResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * doUpdate picks the target path and also whether an empty core answer counts as success.
 */
class DbDownloadTask extends AsyncTask<Void, Object, DbDownloadTaskResult> {
    private String dbUrl;
    /**
     * Receives progress and the final result; replaced by setNewCompletion and set to null once
     * the result is delivered.
     */
    private DocumentReader.DocumentReaderPrepareCompletion completion;
    private boolean doUpdate;

    DbDownloadTask(String dbUrl, DocumentReader.DocumentReaderPrepareCompletion completion, boolean doUpdate) {
        this.dbUrl = dbUrl;
        this.completion = completion;
        this.doUpdate = doUpdate;
    }

    @Override
    protected DbDownloadTaskResult doInBackground(Void... params) {
        // Declared outside the try so the finally block can close or delete whatever was opened
        // before an exception or early return; each stays null until its step runs.
        HttpURLConnection httpConnection = null;
        HttpURLConnection connection = null;
        FileOutputStream output = null;
        FileOutputStream destinationOutput = null;
        InputStream inputStream = null;
        BufferedReader jsonReader = null;
        File tempFile = null;
        try {
            //getting hash, url
            URL jsonUrl = new URL(dbUrl);
            httpConnection = (HttpURLConnection) jsonUrl.openConnection();
            // Any status other than 200 skips the download and returns the failure saying no
            // database description was found.
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                jsonReader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));

                StringBuilder builder = new StringBuilder();
                String line;
                // Lines are joined without separators and handed to the core as one string.
                while ((line = jsonReader.readLine()) != null){
                    builder.append(line);
                }
                //here we ask core for the database url and hash
                String response = DocumentReader.Instance().coreWrapper.Process(null, 12109,null, builder.toString());
                // An empty core answer means no matching database: during an update this is
                // success with nothing downloaded, on first preparation it is a failure.
                if (response == null || response.isEmpty()) {
                    if (doUpdate)
                        return new DbDownloadTaskResult(true, "");
                    return new DbDownloadTaskResult(false, "Can't find compatible database with input ID for this Core");
                }

                JSONObject responseJson = new JSONObject(response);
                // optString returns an empty string for a missing key instead of throwing, so a
                // missing url only fails when the URL is built below and then goes through the
                // catch.
                String downloadUrl = responseJson.optString("url");
                String hash = responseJson.optString("hash");
                File outputDir = new File(DocumentReader.Instance().coreWrapper.rootFilePath + "/temp/");
                // The mkdirs result is not checked, so a folder that can't be made only shows up
                // when the output stream is opened and throws.
                outputDir.mkdirs();

                //here we download db.dat
                URL url = new URL(downloadUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // -1 when the server sends no length, which turns progress reporting off below.
                int fileLength = connection.getContentLength();
                tempFile = new File(DocumentReader.Instance().coreWrapper.rootFilePath+"/temp/", "db.dat");
                output = new FileOutputStream(tempFile);
                inputStream = connection.getInputStream();
                byte[] buffer = new byte[1024];
                double downloadSize = 0;
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    downloadSize += bytesRead;
                    // Example: with 2048 bytes expected, the first 1024-byte read gives 1024 /
                    // 2048 = 0.5 and publishes 50.
                    double progress = downloadSize / fileLength;
                    // Without a known length (-1) no progress is reported.
                    if (fileLength > 0)
                        publishProgress((int)(progress * 100));

                    output.write(buffer, 0, bytesRead);
                }

                // The finished temp file is reopened from its start so the digest covers the bytes
                // just written.
                inputStream = new FileInputStream(DocumentReader.Instance().coreWrapper.rootFilePath+"/temp/db.dat");
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                int size = 0;
                // Reads until read returns -1; a zero-length read adds nothing to the digest.
                while (size != -1) {
                    size = inputStream.read(buffer);
                    if (size > 0)
                        messageDigest.update(buffer, 0, size);
                }
                byte[] data = messageDigest.digest();
                StringBuilder md5Builder = new StringBuilder();

                // Each byte becomes two lowercase hex digits: adding 0x100 forces three digits
                // whose leading 1 is cut, so 0x0A gives "10a" then "0a", and -1 gives 255 + 256,
                // "1ff", then "ff".
                for (byte aData : data)
                    md5Builder.append(Integer.toString((aData & 0xff) + 0x100, 16).substring(1));

                // The hex string is uppercased and compared case-sensitively with the core's hash;
                // on a mismatch the temp file is deleted, streams are closed and the checksum
                // failure returned, and the finally block still runs after that.
                if (!hash.equals(md5Builder.toString().toUpperCase()))
                {
                    //Closing all and statuses message
                    if(tempFile!=null)
                        tempFile.delete();

                    if (httpConnection != null)
                        httpConnection.disconnect();

                    if (connection != null)
                        connection.disconnect();

                    try {
                        if (output != null)
                            output.close();
                    } catch (IOException ignored) {
                        RegulaLog.d(ignored);
                    }
                    try {
                        if (jsonReader != null)
                            jsonReader.close();
                    } catch (IOException ignored) {
                        RegulaLog.d(ignored);
                    }

                    try {
                        if (inputStream != null)
                            inputStream.close();
                    } catch (IOException ignored) {
                        RegulaLog.d(ignored);
                    }
                    return new DbDownloadTaskResult(false, "Error during downloading database, incorrect checksum value");
                }
                //If checksum is correct we can copy this file to destination
                File toMove;
                // Updates go to a separate update folder and leave the current root db.dat in
                // place.
                if (doUpdate)
                {
                    new File(DocumentReader.Instance().coreWrapper.rootFilePath + "/update/").mkdirs();
                    toMove = new File(DocumentReader.Instance().coreWrapper.rootFilePath + "/update/db.dat");
                }
                else
                    toMove = new File(DocumentReader.Instance().coreWrapper.rootFilePath + "/db.dat");

                destinationOutput = new FileOutputStream(toMove);
                // The hashing stream sits at end of file, so it is closed and the temp file
                // reopened to copy from the first byte; reassigning inputStream lets finally close
                // the new stream.
                inputStream.close();
                inputStream = new FileInputStream(DocumentReader.Instance().coreWrapper.rootFilePath + "/temp/db.dat");
                while ((bytesRead = inputStream.read(buffer))>0)
                {
                    destinationOutput.write(buffer, 0, bytesRead);
                }

            }
            else
                return new DbDownloadTaskResult(false, "Couldn't find any database description for this ID");//if there is no details about db

        } catch(Exception ex) {
            // Any exception, such as bad JSON, a malformed URL or an IO error, becomes a failure
            // carrying the exception's message.
            RegulaLog.d(ex);
            return new DbDownloadTaskResult(false, ex.getMessage());
        } finally {
            // Runs after every return in the try, so on success the temp file is removed only
            // after its copy to the destination has been written.
            if(tempFile!=null)
                tempFile.delete();
            if (httpConnection != null)
                httpConnection.disconnect();

            if (connection != null)
                connection.disconnect();

            try {
                if (output != null)
                    output.close();
            } catch (IOException ignored) {
                RegulaLog.d(ignored);
            }
            try {
                if (destinationOutput != null)
                    destinationOutput.close();
            } catch (IOException ignored) {
                RegulaLog.d(ignored);
            }
            try {
                if (jsonReader != null)
                    jsonReader.close();
            } catch (IOException ignored) {
                RegulaLog.d(ignored);
            }

            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ignored) {
                RegulaLog.d(ignored);
            }
        }
        // Reached only when the HTTP 200 branch finishes its copy without throwing.
        return new DbDownloadTaskResult(true, "");
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // doInBackground publishes only Integer percentages, so the cast holds.
        completion.onPrepareProgressChanged((Integer) values[0]);
    }

    @Override
    protected void onPostExecute(DbDownloadTaskResult ok) {
        super.onPostExecute(ok);
        // A null result produces no callback; either way the listener is released afterwards.
        if (ok != null)
            completion.onPrepareCompleted(ok.status, ok.message);
        completion = null;
    }
    /**
     * Takes effect for later progress and for the final result, since both read the field on the
     * UI thread.
     */
    void setNewCompletion(DocumentReader.DocumentReaderPrepareCompletion completion)
    {
        this.completion=completion;
    }
}
