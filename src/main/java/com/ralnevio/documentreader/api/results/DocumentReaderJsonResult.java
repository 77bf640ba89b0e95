package com.ralnevio.documentreader.api.results;

import java.util.ArrayList;
import java.util.List;

/**
 * Every container of the core's answer, as parsed.
 */
public class DocumentReaderJsonResult {
    public List<DocumentReaderJsonResultGroup> results = new ArrayList<>();
}
