/*
 * Tests for online recognition and HttpRequestHelper run against two local servers:
 * RecognitionService, and a JDK HttpServer on a loopback port that answers every path with status
 * 500 and a JSON body. A last test checks that the universal data transceiver passes a command it
 * has no handler for to a broadcast receiver and returns that receiver's reply. tearDown turns
 * online mode off and stops both servers.
 */
package com.ralnevio.documentreader.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.zxing.BarcodeFormat;
import com.ralnevio.common.http.HttpRequestHelper;
import com.ralnevio.common.http.RequestResponseData;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import standin.Host;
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
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "{\"message\": \"service down\"}".getBytes();
            // The exact body length is declared before writing, then close ends the exchange.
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
        // The real port is read back from the bound address since 0 was asked for.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void onlineRecognitionReadsThroughTheService() throws Exception {
        DocumentReader.Instance().functionality().setOnlineMode(true);
        DocumentReader.Instance().functionality().setServiceURL(service.url());
        Object[] answer = TestReader.recognize(TestReader.barcode(TestReader.TD3, BarcodeFormat.PDF_417, 600, 300));
        assertEquals(1, answer[0]);
        assertEquals("L898902C3", TestReader.results(answer).getTextFieldValueByType(2));
        // Exactly one request must have reached the service.
        assertEquals(1, service.requests.get());
    }

    @Test
    public void aFailingServiceEndsWithAnError() throws Exception {
        DocumentReader.Instance().functionality().setOnlineMode(true);
        DocumentReader.Instance().functionality().setServiceURL(url(failing));
        Object[] answer = TestReader.recognize(TestReader.barcode(TestReader.TD3, BarcodeFormat.PDF_417, 600, 300));
        // A 500 from the service ends recognition with action 3 and an error text.
        assertEquals(3, answer[0]);
        assertNotNull(answer[2]);
    }

    @Test
    public void httpRequestHelperAnswersBodyCodeAndErrors() throws Exception {
        RequestResponseData failed = HttpRequestHelper.executePostHttpRequest(url(failing), "{}");
        assertEquals(500, failed.command);
        // For POST the raw body is wrapped as the "error" string of a JSON object, while GET below
        // returns it unchanged.
        assertEquals("{\"message\": \"service down\"}", new JSONObject(new String(failed.buffer)).getString("error"));

        RequestResponseData got = HttpRequestHelper.executeGetHttpRequest(url(failing));
        assertEquals(500, got.command);
        assertEquals("{\"message\": \"service down\"}", new String(got.buffer));

        // The port is kept before stopping so the next request goes to an address nobody listens
        // on.
        int port = failing.getAddress().getPort();
        failing.stop(0);
        RequestResponseData refused = HttpRequestHelper.executeGetHttpRequest("http://127.0.0.1:" + port + "/");
        // A refused connection is reported as 503 with a JSON error body.
        assertEquals(503, refused.command);
        assertTrue(new String(refused.buffer).startsWith("{\"error\": "));
    }

    @Test
    public void anyOtherCommandOfTheCoreIsAnsweredByTheScreens() throws Exception {
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                RequestResponseData answer = new RequestResponseData();
                answer.command = 7;
                // The hash extra pairs this reply with the send call waiting for it.
                UniversalDataTransceiver.notifyCommandExecuted(answer, intent.getStringExtra(UniversalDataTransceiver.UNIVERSAL_DATA_TRANSCEIVER_HASH));
            }
        }, new IntentFilter(UniversalDataTransceiver.UNIVERSAL_DATA_TRANSCEIVER_INTENT));
        RequestResponseData request = new RequestResponseData();
        // 103 is a command number the screens have no special handling for.
        request.command = 103;
        AtomicReference<RequestResponseData> answered = new AtomicReference<>();
        // send blocks until the reply comes, so it runs on its own thread while the test thread
        // idles the looper that delivers the broadcast; AtomicReference makes the answer visible
        // across threads.
        new Thread(() -> answered.set(DocumentReader.Instance().universalDataTransceiver.send(request))).start();
        assertTrue(Host.idleUntil(() -> answered.get() != null, 5000));
        assertEquals(7, answered.get().command);
    }
}
