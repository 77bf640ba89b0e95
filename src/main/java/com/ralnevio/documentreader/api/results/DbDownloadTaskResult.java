/*
 * Pairs a success flag with a message describing a download task's outcome.
 */
package com.ralnevio.documentreader.api.results;

public class DbDownloadTaskResult {

    public boolean status;

    public String message;

    public DbDownloadTaskResult(boolean status, String message) {
        this.status = status;
        this.message = message;
    }
}
