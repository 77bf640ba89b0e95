package com.ralnevio.common.http;

import java.io.Serializable;

/**
 * One request from the core or one answer to it. In a request, command is the core's request code;
 * in an answer, a status: 0 OK, 1 no tag, or the HTTP code. json carries the request's
 * parameters, buffer the APDU or the HTTP body.
 */
public class RequestResponseData implements Serializable {
    public int command;
    public String json;
    public byte[] buffer;

    public String getJson() {
        return json;
    }

    /**
     * The buffer as text, for posting it as an HTTP body.
     */
    public String getBuffer() {
        return buffer == null ? "" : new String(buffer);
    }
}
