/*
 * Runs an HTTPS GET to a fixed welcome endpoint on a background thread and parses the whole
 * response body into a JSONObject. A context and a ChatCallback are stored at construction.
 * AsyncTask passes the parsed object, or null on failure, to onPostExecute on the main thread.
 */
package com.pelneza.whealthkit.chatbot;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class Welcome extends AsyncTask<String, Void, JSONObject> {
    private Context mContext;
    private ChatCallback callback;

    public Welcome(Context mContext, ChatCallback callback)
    {
        this.mContext = mContext;
        this.callback = callback;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            String urlStr = "https://chatbot-api.example/welcome";
            URL url = new URL(urlStr);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            for (String line = null; (line = reader.readLine()) != null;) {
                // Each line gets a newline back after it, because readLine strips line endings and
                // the JSON parser needs the complete text.
                sb.append(line).append("\n");
            }
            String stringResult = sb.toString();
            reader.close();
            JSONObject jsonResult = new JSONObject(stringResult);
            return jsonResult;
        }
        catch (Exception e) {
            // Any failure while connecting, reading or parsing is logged and turns into a null
            // result instead of an exception.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
    }
}
