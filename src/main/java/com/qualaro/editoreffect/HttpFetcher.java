/*
 * Fetches a URL's body as UTF-8 text with 15-second connect and read limits, and turns any I/O
 * failure or error status into null.
 */
package com.qualaro.editoreffect;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes one HTTP request and returns the response body, or null when the request fails.
 */
public class HttpFetcher {

    private static final String TAG = "HttpFetcher";

    /**
     * Blocks until the whole body has arrived, so callers run it off the UI thread. Method 1 is a
     * GET, the only kind the callers make. A status of 400 or more counts as a failure.
     */
    public String makeServiceCall(String url, int method) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Asking for the status sends the request; a 404, for example, returns null without
            // reading a body.
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Reads 4 KB at a time until the end of the stream, then decodes all the bytes at
            // once, so a character split across two reads stays intact.
            while ((count = input.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            input.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            // Timeouts and malformed URLs are IOExceptions too, so they also end here.
            Log.e(TAG, "makeServiceCall: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, the early null return included.
                connection.disconnect();
            }
        }
    }
}
