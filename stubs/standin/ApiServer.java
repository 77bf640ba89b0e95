package standin;

import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the u-on API server, which can't be had. Over HTTPS at api.u-on.ru it takes
 * POST /KEY/user-passport/create.json for the keys it is given: a body of the shape
 * {"elements":[{"name":...,"value":...}]} is kept as a passport and answered 200 with its id; an
 * unknown key gets 401, a malformed body 400.
 */
public class ApiServer {

    static final String HOST = "api.u-on.ru";

    private final HttpsServer server;
    private final Map<String, List<JSONObject>> passports = new HashMap<>();

    public ApiServer(String... keys) throws Exception {
        for (String key : keys) passports.put(key, new ArrayList<>());
        server = Https.serve(HOST);
        server.createContext("/", exchange -> {
            String[] path = exchange.getRequestURI().getRawPath().split("/");
            String key = path.length == 4 ? URLDecoder.decode(path[1], "UTF-8") : null;
            int code;
            String answer = "";
            if (!exchange.getRequestMethod().equals("POST") || key == null || !path[2].equals("user-passport") || !path[3].equals("create.json")) {
                code = 404;
            } else if (!passports.containsKey(key)) {
                code = 401;
            } else {
                JSONObject passport = passport(read(exchange.getRequestBody()));
                if (passport == null) {
                    code = 400;
                } else {
                    synchronized (passports) {
                        passports.get(key).add(passport);
                        answer = "{\"id\":" + passports.get(key).size() + "}";
                    }
                    code = 200;
                }
            }
            Https.answer(exchange, code, answer.getBytes());
        });
        server.start();
    }

    /**
     * The body as a passport, or null when it is not {"elements":[{"name":...,"value":...}]}.
     */
    private static JSONObject passport(String body) {
        try {
            JSONObject json = new JSONObject(body);
            JSONArray elements = json.getJSONArray("elements");
            for (int i = 0; i < elements.length(); i++) {
                JSONObject element = elements.getJSONObject(i);
                if (!(element.get("name") instanceof String) || !(element.get("value") instanceof String)) return null;
            }
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n = in.read(chunk); n != -1; n = in.read(chunk)) out.write(chunk, 0, n);
        return out.toString("UTF-8");
    }

    /**
     * The passports kept for the key, oldest first.
     */
    public List<JSONObject> passports(String key) {
        synchronized (passports) {
            return new ArrayList<>(passports.get(key));
        }
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Runs the server for the given keys until the process ends.
     */
    public static void main(String[] args) throws Exception {
        new ApiServer(args);
        System.out.println("Taking passports for " + Arrays.toString(args) + " at https://" + HOST + "/");
    }
}
