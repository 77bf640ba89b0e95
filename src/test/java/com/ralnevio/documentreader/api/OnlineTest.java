package com.ralnevio.documentreader.api;

import com.google.zxing.BarcodeFormat;
import com.ralnevio.common.http.HttpRequestHelper;
import com.ralnevio.common.http.RequestResponseData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import standin.RecognitionService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    private RecognitionService service;
    private HttpServer failing;

    @Before
    public void setUp() throws Exception {
        TestReader.reset();
        TestReader.initialize(RuntimeEnvironment.getApplication());
        DocumentReader.Instance().processParams().scenario = "Ocr";
        service = new RecognitionService();
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "service down".getBytes();
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
    }

    @After
    public void tearDown() {
        DocumentReader.Instance().functionality().setOnlineMode(false);
        service.stop();
        failing.stop(0);
    }

    private String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void onlineRecognitionReadsThroughTheService() throws Exception {
        DocumentReader.Instance().functionality().setOnlineMode(true);
        DocumentReader.Instance().functionality().setServiceURL(service.url());
        Object[] answer = TestReader.recognize(TestReader.barcode(TestReader.TD3, BarcodeFormat.PDF_417, 600, 300));
        assertEquals(1, answer[0]);
        assertEquals("L898902C3", TestReader.results(answer).getTextFieldValueByType(2));
        assertEquals(1, service.requests.get());
    }

    @Test
    public void aFailingServiceEndsWithAnError() throws Exception {
        DocumentReader.Instance().functionality().setOnlineMode(true);
        DocumentReader.Instance().functionality().setServiceURL(url(failing));
        Object[] answer = TestReader.recognize(TestReader.barcode(TestReader.TD3, BarcodeFormat.PDF_417, 600, 300));
        assertEquals(3, answer[0]);
        assertNotNull(answer[2]);
    }

    @Test
    public void httpRequestHelperAnswersBodyCodeAndErrors() throws Exception {
        RequestResponseData failed = HttpRequestHelper.executePostHttpRequest(url(failing), "{}");
        assertEquals(500, failed.command);
        assertEquals("{\"error\": \"service down\"}", new String(failed.buffer));

        RequestResponseData got = HttpRequestHelper.executeGetHttpRequest(url(failing));
        assertEquals(500, got.command);
        assertEquals("service down", new String(got.buffer));

        int port = failing.getAddress().getPort();
        failing.stop(0);
        RequestResponseData refused = HttpRequestHelper.executeGetHttpRequest("http://127.0.0.1:" + port + "/");
        assertEquals(503, refused.command);
        assertTrue(new String(refused.buffer).startsWith("{\"error\": "));
    }
}
