package com.ralnevan.android.analytics;

import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytics event filter which uppercases the values of the standard sku/store
 * parameters and removes every character that is not a letter or a digit.
 */
public final class EventValueNormalizer implements EventFilter {
    public final HashSet keys;


    public EventValueNormalizer() {
        this.keys = new HashSet<>();

        this.keys.add("afam");
        this.keys.add(AnalyticsEvent.KEY_EVENT_CLASS);
        this.keys.add(AnalyticsEvent.KEY_EVENT_ID);
        this.keys.add("asku");
        this.keys.add(AnalyticsEvent.KEY_SOURCE_TYPE);
        this.keys.add("pltfmsku");
        this.keys.add("carr");
        this.keys.add("srvc");
    }

    @Override
    public final void filter(JSONObject event) throws JSONException {
        for (String key : (HashSet<String>) keys) {
            if (event.has(key)) {
                // getString throws if the value is null; for example "plus-a_1" becomes "PLUSA1".
                String val = event.getString(key).toUpperCase(Locale.ROOT);
                // \W together with _ removes everything except ASCII letters and digits.
                val = val.replaceAll("[\\W_]+", "");
                event.put(key, val);
            }
        }
    }
}
