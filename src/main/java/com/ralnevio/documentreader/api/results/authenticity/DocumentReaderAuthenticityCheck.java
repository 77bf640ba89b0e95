package com.ralnevio.documentreader.api.results.authenticity;

import java.util.ArrayList;

/**
 * One authenticity check: the elements it produced for one input page, with its status and check
 * type.
 */
public class DocumentReaderAuthenticityCheck {

    /**
     * Status of the check
     */
    public int status;
    /**
     * Array of the most detailed authenticity test results (security features)
     */
    public ArrayList<DocumentReaderAuthenticityElement> elements;

    /**
     * Number of input image for which the current authenticity result is applied
     */
    public int pageIndex;

    /**
     * Authenticity Type
     */
    public int type;

    /**
     * Get type name of {@link #type}
     *
     * @return String type name
     */
    public String getTypeName()
    {
        // Only four type codes have names. Any other code comes back as its decimal string, so 2
        // returns "2". 0x08000 is 32768.
        if (type == 1)
            return  "UV dull paper check";
        else if (type == 4)
            return "Image patterns";
        else if (type == 128)
            return "IPI (invisible personal information)";
        else if (type == 0x08000)
            return "Portrait comparison";
        else
            return String.valueOf(type);
    }

}
