package com.ralnevio.documentreader.api.results.authenticity;

/**
 *  Authenticity element representation class
 */
public class DocumentReaderAuthenticityElement
{
    /**
     * Status of the authenticity element
     */
    public int status;
    /**
     * Type of authenticity element
     */
    public int elementType;
}
