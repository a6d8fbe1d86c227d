/*
 * Supplies a random UUID for the device that survives relaunches. The first call looks for JSON
 * stored in SharedPreferences; if none is readable, it generates a UUID and writes it back. The
 * result is cached in the uuid field of the shared INSTANCE, so later calls return it without
 * touching storage.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generates a device ID that persists between relaunch and stores in local shared preferences.
 */
public final class DeviceIdProvider {

    /** Singleton pattern. */
    public static final DeviceIdProvider INSTANCE = new DeviceIdProvider();
    /** Cached UUID, loaded or created on first request. */
    public UUID uuid;

    /** Returns the UUID for a device. */
    public final UUID getOrCreateUuid(Context context) {
        if (uuid == null) {
            // Check if we stored a UUID in SharedPreferences before.
            UUID uuidFromPrefs = null;
            try {
                JSONObject storedData = DeviceIdProvider.loadStoredJson(context);
                if (storedData != null) {
                    String uuidStr = storedData.optString("uuid", "");
                    if (!uuidStr.isEmpty()) {
                        // Malformed text makes fromString throw IllegalArgumentException; the
                        // generic catch swallows it and a new UUID replaces it.
                        uuidFromPrefs = UUID.fromString(uuidStr);
                    }
                }
            } catch (JSONException e) {
                Log.w("PersistentUUID", "Could not read valid data.");
            } catch (Exception e) {
                // NOOP
            }

            // If we couldn't get the UUID out of SharedPreferences, create a new one.
            if (uuidFromPrefs == null) {
                UUID newUuid = UUID.randomUUID();
                uuidFromPrefs = newUuid;
                
                JSONObject json = new JSONObject();
                try {
                    json.put("uuid", newUuid.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                // With a null context the new UUID lives only in memory, so the next launch
                // generates a different one.
                if (context != null) {
                    // Store the UUID in SharedPreferences.
                    try {
                        SharedPreferences prefs = context.getSharedPreferences(
                                "com.ralnevan.android.utils.persistentuuid",
                                Context.MODE_PRIVATE);
                        final SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("com.ralnevan.android.utils.persistentuuid.uuid",
                                json.toString());
                        // apply writes asynchronously; the cached field already holds the value,
                        // so callers do not wait for the disk.
                        edit.apply();
                    } catch (Exception e) {
                        Log.w("PersistentUUID", "Could not write UUID to the shared preference.", e);
                    }
                }
            }
            uuid = uuidFromPrefs;
        }
        return uuid;
    }

    /**
     * Returns the stored JSON, shaped like {"uuid": "..."}. It returns null for a null context, a
     * missing key, or a non-string value, which makes getString throw ClassCastException.
     */
    public static JSONObject loadStoredJson(Context context) throws JSONException {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(
                "com.ralnevan.android.utils.persistentuuid",
                Context.MODE_PRIVATE);
        String data = null;
        try {
            data = prefs.getString("com.ralnevan.android.utils.persistentuuid.uuid", null);
        } catch (ClassCastException e) {
        }
        if (data != null) {
            return new JSONObject(data);
        } else {
            return null;
        }
    }
}
