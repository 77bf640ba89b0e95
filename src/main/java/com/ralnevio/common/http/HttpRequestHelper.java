package com.ralnevio.common.http;

import com.github.kevinsawicki.http.HttpRequest;
import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class HttpRequestHelper {


    /**
     * On success buffer holds the body and command is left unset. On failure buffer holds
     * {"error": message} and command holds the HTTP code, or 503.
     */
    public static RequestResponseData executePostHttpRequest(String remoteUrl, String request) {
        String responseData = "";
        // Reported when an exception occurs before any response code is read.
        int responseCode = 503;
        boolean isSuccess = false;
        RequestResponseData result = new RequestResponseData();
        HttpRequest requestBuilder = null;
        try {
            requestBuilder = HttpRequest.post(remoteUrl).send(request.getBytes());
            responseCode = requestBuilder.code();
            responseData = requestBuilder.body();
            RegulaLog.d("Response from URL: " + remoteUrl + " is " + responseData);
            isSuccess = requestBuilder.ok();
            if (isSuccess) {
                result.buffer = responseData.getBytes();
            }
        } catch (HttpRequest.HttpRequestException ex) {
            responseData = ex.getMessage();
        } finally {
            if (requestBuilder != null) requestBuilder.disconnect();
        }
        if (!isSuccess) {
            result.buffer = String.format("{\"error\": %s}", JSONObject.quote(responseData)).getBytes();
            result.command = responseCode;
        }

        return result;
    }

    /**
     * Any response without an exception counts as success, and command always carries the code,
     * 503 if none was read.
     */
    public static RequestResponseData executeGetHttpRequest(String remoteUrl) {
        String responseData = "";
        int responseCode = 503;
        boolean isSuccess = false;
        RequestResponseData result = new RequestResponseData();
        HttpRequest requestBuilder = null;
        try {
            requestBuilder = HttpRequest.get(remoteUrl);
            result.buffer = requestBuilder.bytes();
            responseCode = requestBuilder.code();
            isSuccess = true;
        } catch (HttpRequest.HttpRequestException ex) {
            responseData = ex.getMessage();
        } finally {
            if (requestBuilder != null) requestBuilder.disconnect();
        }
        result.command = responseCode;
        if (!isSuccess) {
            result.buffer = String.format("{\"error\": %s}", JSONObject.quote(responseData)).getBytes();
        }

        return result;
    }
}
