/*
 * Sends log events in batches, one HTTP POST per distinct endpoint. sendByEndpoint groups events
 * by getEndpoint. sendToEndpoint joins each group's JSON strings into one JSON array body and
 * posts it with a new client from the ClientFactory. Each response is paired with the events of
 * its batch, and the caller uses isAcceptable to judge whether a batch counts as delivered. The
 * requests run one after another on the calling thread.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;

import android.util.Pair;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.logevent.ILogEvent;

/**
 * 未送信の {@link ILogEvent} をエンドポイントごとにまとめて送信する。
 */
public class LogEventSender<T extends ILogEvent> {

    interface ClientFactory {
        HttpClient create();
    }

    private final Context context;

    private final LogWriter writer;

    private final ClientFactory clientFactory;

    /**
     * エンドポイントごとのレスポンスと送信したイベントの組を返す。
     */
    public List<Pair<AdResponse, List<T>>> sendByEndpoint(final List<T> events) {
        //{ Group logs by endpoint
        final Map<String, List<T>> eventsByEndpoint = new HashMap<>();
        // A null endpoint forms its own group, since HashMap accepts a null key. For example,
        // events for endpoints A, B, A give two batches: A with two events in their original
        // order, and B with one.
        for (T event : events) {
            final String endpoint = event.getEndpoint();
            if (!eventsByEndpoint.containsKey(endpoint)) {
                eventsByEndpoint.put(endpoint, new LinkedList<T>());
            }
            eventsByEndpoint.get(endpoint).add(event);
        }
        //}

        //{ Send package unsent logs for each endpoint
        final List<Pair<AdResponse, List<T>>> responses = new LinkedList<>();
        // Batches follow HashMap iteration order, so responses are not ordered by where each
        // endpoint first appeared.
        final List<String> endpoints = new ArrayList<>(eventsByEndpoint.keySet());
        for (String endpoint : endpoints) {
            responses.add(sendToEndpoint(endpoint, eventsByEndpoint.get(endpoint)));
        }
        //}

        return responses;
    }

    public LogEventSender(Context context, LogWriter writer) {
        this(context, writer, new ClientFactory() {
            @Override
            public HttpClient create() {
                return LogEventSender.createClient();
            }
        });
    }

    LogEventSender(Context context, LogWriter writer, ClientFactory clientFactory) {
        // Only the application context is kept, so a long-lived sender does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        this.writer = writer;
        this.clientFactory = clientFactory;
    }

    public static String formatSuccessMessage(int logsCount, String endpoint) {
        return String.format(Locale.ROOT,
                "Succeeded to send %d LogEvents to %s", logsCount, endpoint);
    }

    public static String formatInsertedMessage(ILogEvent logEvent) {
        return String.format(Locale.ROOT, "inserted %s, %s", logEvent, logEvent.getJsonString());
    }

    /**
     * レスポンスと送信したイベントの組を返す。
     */
    private Pair<AdResponse, List<T>> sendToEndpoint(final String endpoint,
            final List<T> events) {
        final List<String> eventJsons = new LinkedList<>();
        for (T event : events) {
            final String eventEndpoint = event.getEndpoint();
            // Null-safe equality check; an event whose endpoint no longer matches its group is
            // left out of the body and only logged as a warning.
            if (endpoint == null ? eventEndpoint == null : endpoint.equals(eventEndpoint)) {
                eventJsons.add(event.getJsonString());
            } else {
                writer.warn("LogEventSender", String.format(Locale.ROOT,
                        "Internal error: Endpoint \"%s\" not \"%s\". Skipped.",
                        eventEndpoint, endpoint));
                continue;
            }
        }

        final HttpRequest2 request = buildRequest(context, endpoint, joinJsonArray(eventJsons));
        // Each batch gets its own client from the factory; the production factory is createClient.
        final AdResponse response = executeRequest(request, clientFactory.create());
        return new Pair<>(response, events);
    }

    private static HttpClient createClient() {
        final HttpClient client = new HttpClient();
        client.setTimeout(10000);
        return client;
    }

    /**
     * An IOException is printed and becomes a null response, which isAcceptable treats as not
     * delivered.
     */
    private static AdResponse executeRequest(final HttpRequest2 request, final HttpClient client) {
        AdResponse res = null;
        try {
            res = client.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 送信できたと見做せる場合は true を返す。
     * レスポンスがない場合と、503, 504 エラーの場合は送信できなかったとみなす。
     */
    public static boolean isAcceptable(final AdResponse response) {
        // Any other status counts as delivered; for example, 400 or 500 returns true, while 503 or
        // 504 returns false.
        return response != null
                && response.getStatusCode() != HttpURLConnection.HTTP_UNAVAILABLE
                && response.getStatusCode() != HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
    }

    /**
     * With a Context, the default user agent is loaded into DeviceInfo2's cache first; with null,
     * the cached value or the fallback string is used.
     */
    public static HttpRequest2 buildRequest(Context context, String endpoint, String eventsJson) {
        if (context != null) {
            DeviceInfo2.loadDefaultUserAgent(context);
        }
        return buildRequest(DeviceInfo2.getUserAgent(), endpoint, eventsJson);
    }

    public static HttpRequest2 buildRequest(String userAgent, String endpoint, String eventsJson) {
        return new HttpRequest2.HttpRequestBuilder(endpoint)
                .setMethod(HttpMethod.POST)
                .addHeader("Content-Type", "application/json")
                .addHeader("User-Agent", userAgent)
                .setBody(eventsJson)
                .build();
    }

    /**
     * Elements are inserted verbatim; for example, the elements {"a":1} and {"b":2} give
     * [{"a":1},{"b":2}], and an empty list gives [].
     */
    private static String joinJsonArray(List<String> jsonElements) {
        final StringBuilder sb = new StringBuilder("[");
        boolean isFirst = true;
        for (String el : jsonElements) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append(",");
            }
            sb.append(el);
        }
        sb.append("]");

        return sb.toString();
    }
}
