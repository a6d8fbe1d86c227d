package com.ralnevan.android.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper interface for analytics event filters
 */
public interface EventFilter {
    /**
     * May change the event in place; throwing aborts that event's send.
     */
    public void filter(JSONObject event) throws JSONException;
}
