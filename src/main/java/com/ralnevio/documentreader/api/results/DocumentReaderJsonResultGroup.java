package com.ralnevio.documentreader.api.results;

/**
 * One container of the core's answer: its JSON text, result type, light and page.
 */
public class DocumentReaderJsonResultGroup {
    public String jsonResult;
    public int lightType;
    public int pageIdx;
    public int resultType;
}
