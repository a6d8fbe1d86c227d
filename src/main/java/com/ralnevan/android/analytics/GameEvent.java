package com.ralnevan.android.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics event for game-defined events. It overrides the class and source type of the base
 * payload and adds optional parameter objects.
 */
public class GameEvent extends AnalyticsEvent {
    public final String eventId;
    public final JSONObject eventParams;
    public final JSONObject statsParams;

    /**
     * <p>Constructor for the GameEvent class. Instantiates Event.</p>
     * * @param eventId the event that triggered this change
     * * @param eventParams a set of key/value pairs describing the event
     * * @param statParams state parameters that helps in identifying when the event occurred in the game.
     */
    public GameEvent(String eventId, JSONObject eventParams, JSONObject statParams) {
        super();
        this.eventId = eventId;
        this.eventParams = eventParams;
        this.statsParams = statParams;
    }

    @Override
    public final JSONObject toJsonObject() {
        JSONObject obj = super.toJsonObject();
        try {
            // Overwrites the PLUS/PC/SHB values set by the base class.
            obj.put(KEY_EVENT_CLASS, "GAME");
            obj.put(KEY_SOURCE_TYPE, "GC");
            // A null eventId removes the evid key, because JSONObject.put with null removes the
            // key.
            obj.put(KEY_EVENT_ID, this.eventId);


            if (this.eventParams != null) {
                obj.put("evpl", this.eventParams);
            }

            if (this.statsParams != null) {
                obj.put("plst", this.statsParams);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }


}
