package com.ralnevio.documentreader.api.results;

/**
 * The public view of a scenario the core offers.
 */
public class DocumentReaderScenario {
    public String name;
    public String caption;
    public String description;
    public boolean uvTorch;
}
