/*
 * Turns one creative JSON object into an AdCreative. Required fields are read with the org.json
 * getters, so a missing or mistyped field throws JSONException. The extras map comes from the
 * first parser in the list whose class name equals the creative's "class_name". When no parser
 * matches, the "data" object's entries are copied in. Both paths end in create, which only calls
 * the AdCreative constructor.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreativeFactory {
    public AdCreative parse(JSONObject creativeJson, List<CreativeExtraParser> parsers) throws JSONException {
        String className = creativeJson.getString("class_name");

        int priority = creativeJson.getInt("priority");
        int loadOrder = creativeJson.getInt("load_order");
        // valueOf throws IllegalArgumentException, not JSONException, when "type" does not exactly
        // match a constant name.
        AdCreative.CreativeNetwork creativeNetwork = AdCreative.CreativeNetwork
                .valueOf(creativeJson.getString("type"));
        String impressionUrl = null;
        // "imp_url" is required only for ADNW creatives. Other networks keep a null impression
        // URL.
        if (creativeNetwork == AdCreative.CreativeNetwork.ADNW) {
            impressionUrl = creativeJson.getString("imp_url");
        }
        String pkvP = creativeJson.getJSONObject("pkv").getString("p");
        String pkvK = creativeJson.getJSONObject("pkv").getString("k");
        String pkvV = creativeJson.getJSONObject("pkv").getString("v");

        Map<String, String> data = new HashMap<>();
        // The first matching parser wins and its map is used as is. The "data" object is then
        // never read, so it may be absent for such creatives.
        for (CreativeExtraParser parser : parsers) {
            if (className.equals(parser.getClassName())) {
                data = parser.parseExtras(creativeJson);
                return create(className, priority, loadOrder, impressionUrl, pkvP, pkvK, pkvV, data, creativeNetwork);
            }
        }

        JSONObject dataJson = creativeJson.getJSONObject("data");
        for (Iterator<String> i = dataJson.keys(); i.hasNext(); ) {
            String key = i.next();
            data.put(key, dataJson.getString(key));
        }

        return create(className, priority, loadOrder, impressionUrl, pkvP, pkvK, pkvV, data,
                creativeNetwork);
    }

    public AdCreative create(String className, int priority, int loadOrder,
                             String impressionUrl, String pkvP, String pkvK, String pkvV, Map<String,
                             String> data, AdCreative.CreativeNetwork creativeNetwork) {
        return new AdCreative(className, priority, loadOrder, impressionUrl, pkvP, pkvK, pkvV, data,
                creativeNetwork);
    }
}
