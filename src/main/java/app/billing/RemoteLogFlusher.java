/*
 * Runnable that drains a RemoteLogger's pending JSON log queue by POSTing each entry, oldest
 * first, to a URL built from the server settings' clientKey. An entry leaves the queue only after
 * a 200 reply, so a failed send keeps it at the head for a later run. The logger's senderRunning
 * flag is cleared when the run ends, so another flush can start.
 */
package app.billing;

import android.util.Log;

import app.dialog.ServerSettings;
import app.http.HttpRequestBuilder;
import app.http.HttpResponse;

import com.ralnevan.android.lang.SDKException;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

import jp.obtarel.android.http.HttpRequest;

import org.json.JSONObject;

public final class RemoteLogFlusher implements Runnable {
    public final RemoteLogger logger;

    public RemoteLogFlusher(RemoteLogger logger) {
        this.logger = logger;
    }

    @Override
    public void run() {
        final ConcurrentLinkedQueue<JSONObject> queue = logger.pendingLogs;
        String url;
        try {
            final ServerSettings serverSettings = (ServerSettings) com.ralnevan.android.ServerConfig.getInstance();
            String clientKey = serverSettings.clientKey;
            url = clientKey + "/_api_currency_tr";
        } catch (SDKException e) {
            Log.e("RemoteLogger", "Ralnevan system is not ready.", e);
            // The flag is cleared here as well, because this path returns before reaching the
            // reset at the end.
            logger.senderRunning = false;
            return;
        }
        try {
            for (; ; ) {
                final JSONObject json = queue.peek();
                if (json == null) {
                    break;
                }
                final HttpRequestBuilder httpSenderBrowser = new HttpRequestBuilder();
                httpSenderBrowser.setBaseUrl(url);
                final jp.obtarel.android.http.HttpRequest httpRequest = new jp.obtarel.android.http.HttpRequest();
                httpRequest.setHeader("Content-Type", "application/json");
                httpRequest.setMethod("POST");
                httpRequest.setBody(json.toString());
                final HttpResponse response = httpSenderBrowser.executeSync(httpRequest);
                // Any non-200 status stops the run: with queued entries A, B and C, if A gets 200
                // and B gets 500, A is removed while B and C stay queued.
                if (response.statusCode != 200) {
                    Log.w("RemoteLogger", "could not send log to remote server:" + response.body);
                    break;
                }
                // drop the entry only after it was delivered
                queue.poll();
            }
        } catch (IOException e) {
            // An IOException also ends the run, and the entry being sent stays in the queue.
            Log.e("RemoteLogger", "Could not log:", e);
        }
        logger.senderRunning = false;
    }
}
