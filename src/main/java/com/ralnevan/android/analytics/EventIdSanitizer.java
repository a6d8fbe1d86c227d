package com.ralnevan.android.analytics;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytics event filter which replaces any non alphanumeric characters
 * in the "evid" parameter with the empty string.
 */
public final class EventIdSanitizer implements EventFilter {
    /**
     * Only evid is in the set; add keys here to sanitize them too.
     */
    public final HashSet keys;

    public EventIdSanitizer() {
        this.keys = new HashSet<>();
        keys.add(AnalyticsEvent.KEY_EVENT_ID);
    }

    @Override
    public final void filter(JSONObject event) throws JSONException {
        for (String key : (HashSet<String>) keys) {
            if (event.has(key)) {
                String val = event.getString(key);
                if (val != null) {
                    // For example "lv-up_1!" becomes "lvup1"; an id made only of symbols becomes
                    // "".
                    val = val.replaceAll("[^a-zA-Z0-9]", "");
                }
                event.put(key, val);
            }
        }
    }
}
