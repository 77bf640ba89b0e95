package com.ralnevio.documentreader.api.results.authenticity;

import java.util.ArrayList;

/**
 * checks starts as an empty list, so it is never null unless reassigned.
 */
public class DocumentReaderAuthenticityResult {

    /**
     * Overall authenticity status
     */
    public int status;
    /**
     * Array of authenticity checks
     */
    public ArrayList<DocumentReaderAuthenticityCheck> checks = new ArrayList<>();

}
