package standin;

import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor's database server, which can't be had. From a folder holding one folder
 * per manifest, each with a db.dat, it serves GET /mobile_sdk_db/MANIFEST/db.json (the database
 * entries, each hash computed at start from the file it serves) and /mobile_sdk_db/MANIFEST/db.dat.
 * An unknown manifest or file gives 404.
 */
public class DatabaseServer {

    static final String HOST = "software.vendor.example";

    private final HttpsServer server;

    public DatabaseServer(File folder) throws Exception {
        Map<String, String> hashes = new HashMap<>();
        File[] manifests = folder.listFiles(File::isDirectory);
        for (File manifest : manifests == null ? new File[0] : manifests) {
            hashes.put(manifest.getName(), md5(Files.readAllBytes(new File(manifest, "db.dat").toPath())));
        }
        server = Https.serve(HOST);
        server.createContext("/mobile_sdk_db/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            String manifest = path.length == 4 ? path[2] : "";
            byte[] body = null;
            try {
                if (hashes.containsKey(manifest) && path[3].equals("db.json")) {
                    JSONObject entry = new JSONObject().put("id", manifest).put("engine", Engine.VERSION)
                            .put("url", "https://" + HOST + "/mobile_sdk_db/" + manifest + "/db.dat")
                            .put("hash", hashes.get(manifest));
                    body = new JSONObject().put("databases", new JSONArray().put(entry)).toString().getBytes();
                } else if (hashes.containsKey(manifest) && path[3].equals("db.dat")) {
                    body = Files.readAllBytes(new File(folder, manifest + "/db.dat").toPath());
                }
            } catch (Exception e) {
                body = null;
            }
            Https.answer(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    /**
     * Runs the server on a folder until the process ends.
     */
    public static void main(String[] args) throws Exception {
        new DatabaseServer(new File(args[0]));
        System.out.println("Serving " + args[0] + " at https://" + HOST + "/mobile_sdk_db/");
    }
}
