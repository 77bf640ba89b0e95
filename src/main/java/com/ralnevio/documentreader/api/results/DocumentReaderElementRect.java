package com.ralnevio.documentreader.api.results;

/**
 * Rectangle edges as integer coordinates; all start at 0.
 */
public class DocumentReaderElementRect {
    public int top;

    public int left;

    public int right;

    public int bottom;
}
