package com.ralnevio.documentreader.api.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Represents the action which should be done in UI.
 */
public class DocReaderAction {
    /**
     * Represent process result of DocReaderAction.
     */
    public static final int PROCESS = 0;
    /**
     * Represents complete result of DocReaderAction.
     */
    public static final int COMPLETE = 1;
    /**
     * Represents cancel result of DocReaderAction.
     */
    public static final int CANCEL = 2;
    /**
     * Represents error result of DocReaderAction.
     */
    public static final int ERROR = 3;
    /**
     * Represents notification result of DocReaderAction.
     */
    public static final int NOTIFICATION = 5;
    /**
     * Represents the request to process white and UV images.
     */
    public static final int PROCESS_WHITE_UV_IMAGES = 6;
    /**
     * Represents that more pages are available for processing.
     */
    public static final int MORE_PAGES_AVAILABLE = 8;
    /**
     * Represents values of DocReaderAction.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DocReaderActionResult {
    }

}
