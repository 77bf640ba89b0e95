/*
 * Posts a PassportElements object as JSON to an HTTPS endpoint whose path holds the API key, and
 * returns true only when the server answers 200. Every exception is logged and turned into false,
 * and the connection is released on each path.
 */
package ru.brisavex.uontravel.util;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import ru.brisavex.uontravel.model.PassportElements;

public class Sender {

    public static boolean send(PassportElements passportElements, String key) {
        HttpsURLConnection httpsURLConnection = null;
        OutputStreamWriter outputStreamWriter;
        OutputStream outputStream;
        BufferedWriter bufferedWriter;
        InputStreamReader inputStreamReader;
        BufferedReader bufferedReader;
        InputStream inputStream;

        try {
            // The key is URL-encoded so that characters such as a space or a slash stay inside one
            // path segment; "a b/c" becomes a+b%2Fc.
            String link = "https://api.u-on.ru/" + URLEncoder.encode(key, "UTF-8") + "/user-passport/create.json";
            URL url = new URL(link);
            httpsURLConnection = (HttpsURLConnection) url.openConnection();
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            // Enabling output makes the connection send a POST; the body must be fully written
            // before getResponseCode, which sends the request and waits for the reply.
            httpsURLConnection.setDoOutput(true);

            String json = new Gson().toJson(passportElements);

            outputStream = httpsURLConnection.getOutputStream();
            outputStreamWriter = new OutputStreamWriter(outputStream);
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            bufferedWriter.write(json);
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStreamWriter.close();
            outputStream.close();

            int responseCode = httpsURLConnection.getResponseCode();

            Log.e("App", "response:" + responseCode);

            // Only 200 counts as success; any other code, including 201 or 204, returns false.
            if (responseCode == HttpsURLConnection.HTTP_OK) {

                String response;
                inputStream = httpsURLConnection.getInputStream();
                inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                response = "";
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    response += line;
                }
                bufferedReader.close();
                inputStreamReader.close();
                inputStream.close();
                return true;
            }
            return false;

        } catch (Exception e) {
            Log.e("App", "err", e);
            return false;
        } finally {
            // Also releases the streams and the socket that a failure left open.
            if (httpsURLConnection != null) httpsURLConnection.disconnect();
        }
    }
}
