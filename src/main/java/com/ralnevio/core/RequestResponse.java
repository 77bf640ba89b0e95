package com.ralnevio.core;

/**
 * Plain holder for one request from native code or its answer; CoreWrapper converts it to and
 * from RequestResponseData.
 */
public class RequestResponse {
    public int command;
    public String json;
    public byte[] buffer;
}
