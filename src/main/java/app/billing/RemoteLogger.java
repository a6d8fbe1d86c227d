/*
 * Builds JSON trace records for billing stages and queues them for sending. Each record is tagged
 * with the current order id, user id, app id, a timestamp in seconds, and a fixed SDK type and log
 * version. Empty strings replace null values. Records go into a concurrent queue on the static
 * instance, and a RemoteLogFlusher thread is started when the running flag is clear.
 */
package app.billing;

import android.util.Log;

import app.activity.SdkConfigHolder;
import com.ralnevan.android.iab.TraceLogStage;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteLogger {

    /**
     * Set to true here when a flusher thread starts; volatile so that other threads see the
     * change.
     */
    public volatile boolean senderRunning = false;
    public final ConcurrentLinkedQueue pendingLogs = new ConcurrentLinkedQueue<>();

    public static RemoteLogger instance;
    /**
     * Order id attached to every stage record; UnconsumedPurchaseListener sets it to a new random
     * UUID.
     */
    public static String currentOrderId;

    public static void logStage(TraceLogStage stage) {
        logReport(currentOrderId, stage.getValue(), "");
    }

    public static void logStageWithData(TraceLogStage stage, String logData) {
        logReport(currentOrderId, stage.getValue(), logData);
    }

    public static void logReport(String orderId, String stage, String logData) {
        String empty = "";
        if (orderId == null) {
            orderId = "";
        }
        if (stage == null) {
            stage = empty;
        }
        try {
            if (logData == null) {
                logData = empty;
            }
            String userId = SdkConfigHolder.instance.userId;
            if (userId == null) {
                userId = empty;
            }
            String appId = com.ralnevan.android.Platform.getInstance().appId;
            if (appId == null) {
                appId = empty;
            }
            JSONObject params = new JSONObject();
            try {
                params.put("user_id", userId);
                params.put("app_id", appId);
                params.put("order_id", orderId);
                params.put("stage", stage);
                params.put("log_data", logData);
                // Milliseconds are divided down to whole seconds, for example 5999 ms becomes 5.
                params.put("timestamp", System.currentTimeMillis() / 1000);
                params.put("sdk_type", "native-android");
                params.put("log_version", 4);
                RemoteLogger logger = instance;
                // With no instance set, the record is dropped and an error is logged rather than
                // thrown to the caller.
                if (logger == null) {
                    throw new IllegalStateException();
                }
                logger.enqueue(params);
            } catch (JSONException | IllegalStateException e) {
                Log.e("RemoteLogger", "Could not execute reportIabV3.", e);
            }
        } catch (Throwable e) {
            Log.e("RemoteLogger", e.getMessage(), e);
        }
    }

    public final void enqueue(JSONObject record) {
        pendingLogs.add(record);
        // Only one sender thread drains the queue at a time
        if (!senderRunning) {
            senderRunning = true;
            Thread thread = new Thread(new RemoteLogFlusher(this));
            thread.start();
        }
    }
}
