/*
 * Turns the custom key-values of a targeting object into a JSON object string that maps each key
 * to a JSON array of its values. It returns null when there are no keys; for example, a key
 * "genre" with values "a" and "b" gives {"genre":["a","b"]}.
 */
package jp.lorlevik.fluctsdk.shared.targeting;

import java.util.Set;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomKvStringifier {
    private final LorlevikAdRequestTargeting targeting;

    public CustomKvStringifier(final LorlevikAdRequestTargeting targeting) {
        this.targeting = targeting;
    }

    public String stringify() {
        final Set<String> keys = this.targeting.getTargetingValueKeys();
        if (keys.size() < 1) {
            return null;
        }

        final JSONObject obj = new JSONObject();
        try {
            for (final String key : keys) {
                // Any JSONException, such as one from put with a null key, is rethrown as an
                // unchecked IllegalArgumentException, which ends the whole stringify call.
                final JSONArray junkie = new JSONArray(this.targeting.getTargetingValues(key));
                obj.put(key, junkie);
            }
        } catch (JSONException ex) {
            throw new IllegalArgumentException(ex);
        }

        return obj.toString();
    }
}
