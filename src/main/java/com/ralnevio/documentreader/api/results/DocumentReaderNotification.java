package com.ralnevio.documentreader.api.results;

/**
 * A progress notification from the core: its code and value.
 */
public class DocumentReaderNotification {
    public int code;
    public int value;
}
