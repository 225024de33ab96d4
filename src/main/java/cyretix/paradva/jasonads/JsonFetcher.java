/*
 * Downloads a URL with HttpURLConnection and turns the whole body into one JSONObject. Any failure
 * is logged and reported to the caller as null.
 */
package cyretix.paradva.jasonads;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the feed: a plain GET whose body is parsed as one JSON object.
 */
public class JsonFetcher {

    /**
     * Returns the body at url as a JSONObject, or null when the request or the parse fails. Both
     * callers pass null for params, and no parameters are sent.
     */
    public JSONObject fetchJson(String url, Map<String, String> params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies the stream in 8 KB chunks until read returns -1, so the body is decoded
                // as UTF-8 only once it is complete and a character split across two chunks stays
                // whole.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return new JSONObject(body.toString("UTF-8"));
            } finally {
                // Runs after the return value is built and also when reading throws, so the
                // connection is always released.
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            // An error status also ends here, since getInputStream throws an IOException for a
            // status of 400 or above; a body that is not one JSON object throws JSONException.
            Log.e("JsonFetcher", "Could not fetch " + url, e);
            return null;
        }
    }
}
