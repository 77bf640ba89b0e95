package com.ralnevio.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Small wrapper around HttpURLConnection. Every I/O failure surfaces as the unchecked
 * HttpRequestException.
 */
public class HttpRequestBuilder {

    private final HttpURLConnection connection;

    private HttpRequestBuilder(String url, String method) {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    public static HttpRequestBuilder post(String url) {
        return new HttpRequestBuilder(url, "POST");
    }

    public static HttpRequestBuilder get(String url) {
        return new HttpRequestBuilder(url, "GET");
    }

    public HttpRequestBuilder send(byte[] body) {
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
        return this;
    }

    public int code() {
        try {
            return connection.getResponseCode();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    public boolean ok() {
        return code() == HttpURLConnection.HTTP_OK;
    }

    /**
     * The body; for an error status, the error body.
     */
    public byte[] bytes() {
        try (InputStream in = code() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] chunk = new byte[8192];
                for (int read = in.read(chunk); read != -1; read = in.read(chunk)) {
                    body.write(chunk, 0, read);
                }
            }
            return body.toByteArray();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    public String response(HttpRequestBuilder request) {
        return new String(request.bytes());
    }

    public void disconnect() {
        connection.disconnect();
    }

    public static class HttpRequestException extends RuntimeException {
        HttpRequestException(IOException cause) {
            super(cause.getMessage(), cause);
        }
    }
}
