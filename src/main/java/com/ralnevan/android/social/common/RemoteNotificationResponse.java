package com.ralnevan.android.social.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper around the data that makes up a response to a remote notification.
 */
public class RemoteNotificationResponse {

    /**
     * Sender ID of the response.
     */
    public String id = "";

    /**
     * Published timestamp of the response.
     */
    public String publishedTimestamp = "";

    /**
     * Payload of the response.
     */
    public RemoteNotificationPayload payload;

    /**
     * The constructor.
     */
    public RemoteNotificationResponse() {
        // Payload is never null after default construction, so toString and toJsonObject can use
        // it directly.
        payload = new RemoteNotificationPayload();
    }

    /**
     * The constructor.
     *
     * @param jobj
     *            the json object.
     */
    public RemoteNotificationResponse(final JSONObject jobj) {
        payload = new RemoteNotificationPayload();
        fromJsonObject(jobj);
    }

    /**
     * The constructor.
     *
     * @param id
     *            the remote notification id.
     * @param publishedTimestamp
     *            the timestamp the notification was published.
     * @param payload
     *            the RemoteNotificationPayload object.
     */
    public RemoteNotificationResponse(final String id, final String publishedTimestamp,
        final RemoteNotificationPayload payload) {

        // This placeholder is replaced right away by the argument, so a null payload argument
        // leaves the field null.
        this.payload = new RemoteNotificationPayload();
        this.id = id;
        this.publishedTimestamp = publishedTimestamp;
        this.payload = payload;
    }

    /**
     * Populate the object from a JSONObject.
     *
     * @param jobj
     *            the json object.
     */
    public void fromJsonObject(final JSONObject jobj) {
        // JSON "senderId" maps to id and "published" to publishedTimestamp; missing keys become
        // empty strings.
        id = jobj.optString("senderId");
        publishedTimestamp = jobj.optString("published");

        // A fresh payload is made each time, so a response without "payload" ends up with an empty
        // one rather than keeping the old one.
        payload = new RemoteNotificationPayload();
        if (jobj.optJSONObject("payload") != null) {
            this.payload.fromJsonObject(jobj.optJSONObject("payload"));
        }
    }

    /**
     * Returns the remote notification ID of the response.
     *
     * @return the notification id.
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the payload of the response.
     *
     * @return the payload object.
     */
    public RemoteNotificationPayload getPayload() {
        return payload;
    }

    /**
     * Returns the timestamp the notification was published.
     *
     * @return the complete published timestamp.
     */
    public String getPublishedTimestamp() {
        return publishedTimestamp;
    }

    /**
     * Sets the remote notification ID of the response.
     *
     * @param id
     *            the notification id.
     */
    public void setId(final String id) {
        this.id = id;
    }

    /**
     * Sets the payload of the response.
     *
     * @param payload
     *            the payload object.
     */
    public void setPayload(final RemoteNotificationPayload payload) {
        this.payload = payload;
    }

    /**
     * Sets the timestamp the notification was published.
     *
     * @param publishedTimestamp
     *            the complete published timestamp.
     */
    public void setPublishedTimestamp(final String publishedTimestamp) {
        this.publishedTimestamp = publishedTimestamp;
    }

    /**
     * Returns the contents of the RemoteNotificationResponse in JSON format.
     *
     * @return the json object.
     */
    public JSONObject toJsonObject() {
        JSONObject jobj = new JSONObject();

        try {
            jobj.put("senderId", id);
            jobj.put("published", publishedTimestamp);
            // A null payload throws NullPointerException here, which this catch does not handle.
            jobj.put("payload", payload.toJsonObject());
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        return jobj;
    }

    /**
     * Returns the instance information in string format.
     *
     * @return the result in string format.
     */
    @Override
    public String toString() {
        return "RemoteNotificationResponse " + "senderId[" + id + "] publishedTimestamp["
            + publishedTimestamp + "] payload[" + payload.toString() + "]";
    }
}
