/*
 * Builds the extras map for a creative from its "data" object plus the "p", "k" and "v" fields of
 * its "pkv" object. Two concrete subclasses differ only in the class name they report: the
 * LORLEVIK rewarded video name and the video interstitial name.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.lorlevik.fluctsdk.shared.AdNetwork;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CreativeParserBase implements CreativeExtraParser {
    @Override
    public Map<String, String> parseExtras(JSONObject json) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> iterator = json.getJSONObject("data").keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // getString throws JSONException for a missing or null value, which makes the whole
            // creative fail to parse.
            map.put(key, json.getJSONObject("data").getString(key));
        }
        // These three keys are written after the data loop, so they replace any "p", "k" or "v"
        // entries that came from "data".
        map.put("p", json.getJSONObject("pkv").getString("p"));
        map.put("k", json.getJSONObject("pkv").getString("k"));
        map.put("v", json.getJSONObject("pkv").getString("v"));
        return map;
    }

    static public class RewardedParser extends CreativeParserBase {
        @Override
        public String getClassName() {
            return AdNetwork.LORLEVIK.getRewardedVideoClassName();
        }
    }

    static public class InterstitialParser extends CreativeParserBase {
        @Override
        public String getClassName() {
            return AdNetwork.LORLEVIK.getVideoInterstitialClassName();
        }
    }
}
