package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * The engine's document database: db.dat in the root file path, a JSON list of document types by
 * issuing state and document code, with their page count. Also answers the database command.
 */
class Database {

    /**
     * With the init parameters: puts a downloaded update in place, then asks for a download when
     * there is no database. With the text of db.json: the url and hash of the entry made for this
     * engine's version, or an empty answer.
     */
    static String prepare(String input) throws JSONException, IOException {
        JSONObject json = new JSONObject(input);
        JSONObject initParam = json.optJSONObject("initParam");
        if (initParam != null) {
            String root = initParam.getString("applicationPath");
            File update = new File(root, "update/db.dat");
            File database = new File(root, "db.dat");
            if (update.exists()) {
                Files.move(update.toPath(), database.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return new JSONObject().put("downloadDbJson", !database.exists()).toString();
        }
        JSONArray entries = json.optJSONArray("databases");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (Engine.VERSION.equals(entry.optString("engine"))) {
                return new JSONObject().put("url", entry.getString("url")).put("hash", entry.getString("hash")).toString();
            }
        }
        return "";
    }

    /**
     * The loaded database, or null when there is none or it can't be read.
     */
    static JSONObject load() {
        try {
            File file = new File(Engine.rootFilePath(), "db.dat");
            return file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()))) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The document type of the MRZ's issuing state and document code.
     */
    static JSONObject find(List<Mrz.Field> fields) throws JSONException {
        JSONObject database = load();
        if (database == null) return null;
        String state = null, code = null;
        for (Mrz.Field field : fields) {
            if (field.type == Mrz.ISSUING_STATE) state = field.value;
            if (field.type == Mrz.CLASS_CODE) code = field.value;
        }
        JSONArray documents = database.getJSONArray("documents");
        for (int i = 0; i < documents.length(); i++) {
            JSONObject document = documents.getJSONObject(i);
            if (document.getString("state").equals(state) && document.getString("code").equals(code)) {
                return document;
            }
        }
        return null;
    }

    static JSONObject candidate(JSONObject document) throws JSONException {
        return new JSONObject().put("ID", document.getInt("id")).put("DocumentName", document.getString("name"))
                .put("FDSIDList", new JSONObject().put("ICAOCode", document.getString("state")).put("dMRZ", true)
                        .put("dCountryName", document.getString("country")).put("List", new JSONArray().put(document.getInt("id"))));
    }
}
