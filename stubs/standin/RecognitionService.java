package standin;

import com.sun.net.httpserver.HttpServer;

import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the vendor's recognition service, which can't be had: plain HTTP on a loopback
 * port. It takes the engine's online request (the image in base64 with its width, height and
 * type, and the parameters), runs the engine stand-in's barcode and MRZ reading on it and answers
 * in the engine's JSON; a request it can't read gets 400.
 */
public class RecognitionService {

    private final HttpServer server;
    public final AtomicInteger requests = new AtomicInteger();

    public RecognitionService() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] answer;
            int code = 200;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n = in.read(chunk); n != -1; n = in.read(chunk)) body.write(chunk, 0, n);
                JSONObject request = new JSONObject(body.toString("UTF-8"));
                answer = Engine.recognize(Base64.decode(request.getString("image"), Base64.DEFAULT), request.getInt("type"),
                        request.getInt("width"), request.getInt("height"), request).getBytes();
            } catch (Exception e) {
                code = 400;
                answer = new byte[0];
            }
            Https.answer(exchange, code, answer);
        });
        server.start();
    }

    /** The URL to set as the service URL. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
