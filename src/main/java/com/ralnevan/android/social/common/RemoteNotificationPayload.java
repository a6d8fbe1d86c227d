package com.ralnevan.android.social.common;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper around the data that makes up a single remote notification.
 */
public class RemoteNotificationPayload {

    /**
     * Message entered by the sender.
     */
    public String message = "";

    /**
     * Application-specific key that can be used to group messages together.
     */
    public String collapseKey = "";

    /**
     * Notification display style identifier.
     */
    public String style = "";

    /**
     * Application-specific information associated with this message that can be accessed by the
     * recipient on the client-side.
     */
    public Map<String, String> extras = new Hashtable<String, String>();

    /**
     * Sound to be played when the message is received.
     */
    public String sound = "";

    /**
     * URL of the icon used in the notification.
     */
    public String iconUrl = "";

    /**
     * The constructor.
     */
    public RemoteNotificationPayload() {
    }

    /**
     * The constructor.
     *
     * @param message
     *            the message.
     */
    public RemoteNotificationPayload(final String message) {
        // No null check: a null message is stored as is, and toJsonObject then writes message as
        // null.
        this.message = message;
    }

    /**
     * The constructor.
     *
     * @param jobj
     *            the json object of the payload.
     */
    public RemoteNotificationPayload(final JSONObject jobj) {
        fromJsonObject(jobj);
    }

    /**
     * Populate the object from a JSONObject.
     *
     * @param jobj
     *            the json object of the remote notification payload.
     */
    public void fromJsonObject(final JSONObject jobj) {
        // optString gives an empty string for a missing key, so string fields stay non-null after
        // parsing.
        message = jobj.optString("message");
        collapseKey = jobj.optString("collapseKey");
        style = jobj.optString("style");
        sound = jobj.optString("sound");
        iconUrl = jobj.optString("iconUrl");

        // Extras are added to the current map and never cleared first, so calling this twice
        // merges both sets.
        try {
            final JSONObject jextras = jobj.optJSONObject("extras");
            if (jextras != null) {
                final Iterator<?> keys = jextras.keys();

                while (keys.hasNext()) {
                    final String key = (String) keys.next();
                    // A bad extra value stops the loop, keeping the extras read before it; the
                    // other fields are already set.
                    final String value = jextras.getString(key);
                    this.extras.put(key, value);
                }
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the key used to group remote notifications.
     *
     * @return the collapse key.
     */
    public String getCollapseKey() {
        return collapseKey;
    }

    /**
     * Returns any additional extras.
     *
     * @return the extras
     */
    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Returns the icon url.
     *
     * @return the icon url.
     */
    public String getIconUrl() {
        return this.iconUrl;
    }

    /**
     * Returns the message for the destination user.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the sound resource.
     *
     * @return the sound.
     */
    public String getSound() {
        return sound;
    }

    /**
     * Returns the style of the remote notification.
     *
     * @return the style
     */
    public String getStyle() {
        return style;
    }

    /**
     * Sets the key used to group remote notifications.
     *
     * @param collapseKey
     *            the collapse.
     */
    public void setCollapseKey(final String collapseKey) {
        this.collapseKey = collapseKey;
    }

    /**
     * Sets any additional extras.
     *
     * @param extras
     *            the extra
     */
    public void setExtras(final Map<String, String> extras) {
        // The map is stored by reference, not copied; a null map makes toJsonObject and toString
        // throw.
        this.extras = extras;
    }

    /**
     * Sets the icon url.
     *
     * @param iconUrl
     *            the url.
     */
    public void setIconUrl(final String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Sets the message for the destination user.
     *
     * @param message
     *            the message.
     */
    public void setMessage(final String message) {
        this.message = message;
    }

    /**
     * Sets the sound resource.
     *
     * @param sound
     *            the sound.
     */
    public void setSound(final String sound) {
        this.sound = sound;
    }

    /**
     * Sets the style of the remote notification.
     *
     * @param style
     *            the style.
     */
    public void setStyle(final String style) {
        this.style = style;
    }

    /**
     * Returns the contents of the RemoteNotificationPayload in JSON format.
     *
     * @return the json representation of the remote payload.
     */
    public JSONObject toJsonObject() {
        final JSONObject jobj = new JSONObject();
        try {
            jobj.put("message", message);
            // Optional fields are written only when non-empty; setting one to null makes length()
            // throw here.
            if (collapseKey.length() > 0) {
                jobj.put("collapseKey", collapseKey);
            }
            if (iconUrl.length() > 0) {
                jobj.put("iconUrl", iconUrl);
            }
            // When style is set explicitly it wins; the fallback applies only when style is empty.
            if (style.length() > 0) {
                jobj.put("style", style);
            } else if (iconUrl.length() > 0) {
                // An icon URL without a style falls back to the normal style.
                jobj.put("style", "normal");
            }
            if (sound.length() > 0) {
                jobj.put("sound", sound);
            }
            // An empty extras map leaves the "extras" key out instead of sending an empty object.
            if (extras.size() > 0) {
                final JSONObject jextras = new JSONObject();

                for (final String key : extras.keySet()) {
                    jextras.put(key, extras.get(key));
                }

                jobj.put("extras", jextras);
            }
        } catch (final JSONException je) {
            je.printStackTrace();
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
        final StringBuilder sb = new StringBuilder();
        sb.append("{");
        // Extras order follows the map's iteration order, which a Hashtable does not fix.
        final Iterator<String> iter = extras.keySet().iterator();
        while (iter.hasNext()) {
            final String key = iter.next();
            final String value = this.extras.get(key);
            sb.append(key).append(":").append(value);
            if (iter.hasNext()) {
                sb.append(",");
            }
        }
        sb.append("}");

        return "RemoteNotificationPayload " + "message[" + message + "] collapseKey[" + collapseKey
            + "] style[" + style + "] iconUrl[" + iconUrl + "] extras[" + sb.toString()
            + "] sound[" + sound + "]";
    }
}
