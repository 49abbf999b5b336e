/*
 * Fetches a URL with a GET request off the main thread and reports the result through
 * HttpCallbackListener on the given activity's UI thread. Each call of sendRequest starts its own
 * thread, reads the whole response as text and then posts either onFinish with the body or onError
 * with the exception. Nothing queues or cancels requests, so two calls may answer in either order.
 */
package cn.sh;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManage {

    public interface HttpCallbackListener {
        void onFinish(String response);

        void onError(Exception e);
    }

    /** GET on a background thread; the body, or the error, is handed back on the UI thread. */
    public static void sendRequest(final String address, final Activity activity, final HttpCallbackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Any failure from here on ends in onError: a malformed address, no
                    // connection, a timeout, or an HTTP error status, which makes getInputStream
                    // throw.
                    connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    StringBuilder response = new StringBuilder();
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                        String line;
                        while ((line = in.readLine()) != null) {
                            // readLine drops the line breaks, so a body of the three lines {,
                            // "id":1 and } arrives as {"id":1}.
                            response.append(line);
                        }
                    }
                    // The string is complete before the post, so the disconnect in finally can run
                    // before the listener does without affecting it.
                    activity.runOnUiThread(() -> listener.onFinish(response.toString()));
                } catch (final Exception e) {
                    activity.runOnUiThread(() -> listener.onError(e));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
