/*
 * Turns a JSON response body into the list of creatives to use. Each entry of the "creatives"
 * array is checked against the allowed class names and handed to CreativeFactory with the extra
 * parsers. Entries that fail are reported to the optional listener and skipped. The survivors are
 * then filtered by the settings' active-network check. Set the listener before calling load, or
 * errors are dropped silently.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreativeConfigParser {

    private final FullscreenVideoSettings settings;
    private final List<CreativeExtraParser> parsers;
    private final Set<String> allowedClassNames;
    private final CreativeFactory creativeFactory = new CreativeFactory();
    private CreativeParseListener listener;

    public CreativeConfigParser(FullscreenVideoSettings settings,
                                List<CreativeExtraParser> parsers,
                                Set<String> allowedClassNames) {
        this.settings = settings;
        this.parsers = parsers;
        this.allowedClassNames = allowedClassNames;
    }

    /**
     * Only top-level problems throw here: a body that is not a JSON object, or one without a
     * "creatives" array. Problems inside single entries are handled per entry in parseCreatives.
     */
    public List<AdCreative> load(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        JSONArray creativeArray = json.getJSONArray("creatives");
        return parseCreatives(creativeArray);
    }

    private List<AdCreative> parseCreatives(JSONArray array) {
        List<AdCreative> creatives = new ArrayList<>();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            // Declared outside the try so the catch can pass it to the listener. It stays null
            // when the entry at index i is not an object, so the listener must accept a null json.
            JSONObject json = null;
            try {
                json = array.getJSONObject(i);
                String className = json.getString("class_name");
                // A disallowed class name is turned into a JSONException so that it takes the same
                // skip-and-report path as malformed entries.
                if (!allowedClassNames.contains(className)) {
                    throw new JSONException("invalid class_name");
                }
                AdCreative creative = creativeFactory.parse(json, parsers);
                creatives.add(creative);
            } catch (JSONException | IllegalArgumentException e) {
                if (listener != null) {
                    listener.onError(json, e);
                }
            }
        }

        // Filtering runs after parsing. An entry for an inactive network is dropped without any
        // listener call, even though it parsed correctly.
        List<AdCreative> activeCreatives = new ArrayList<>();
        for (AdCreative creative : creatives) {
            // Keep only creatives that the settings mark as active.
            if (settings.isActive(creative.getAdNetwork())) {
                activeCreatives.add(creative);
            }
        }
        return activeCreatives;
    }

    public void setListener(CreativeParseListener listener) {
        this.listener = listener;
    }

    public interface CreativeParseListener {
        void onError(JSONObject json, Exception e);
    }
}
