/*
 * Turns an ad response JSON into a creative carrying only the highest-priced ad for one unit id,
 * together with that price. parseCreative keeps the "ads" entries for the unit that have a price
 * and sorts them so the highest price comes first. It then copies the whole response and replaces
 * its "ads" array with that single winner. getPrice and getJson read back the stored price and the
 * rewritten JSON text.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Creative {

    private static final String TAG = "f";

    private final String json;
    private final int price;

    Creative(String json, int price) {
        this.json = json;
        this.price = price;
    }

    static Creative parseCreative(JSONObject json, String id) throws JSONException {
        JSONArray ads = json.getJSONArray("ads");
        List<JSONObject> lineItems = new ArrayList<>();
        for (int i = 0, imax = ads.length(); i < imax; i++) {
            JSONObject line = ads.getJSONObject(i);
            String unitId = line.getString("unit_id");

            // isNull is true for a price that is absent as well as for an explicit JSON null. An
            // entry without "unit_id" throws JSONException out of the method.
            if (unitId.equals(id) && !line.isNull("price")) {
                lineItems.add(line);
            }
        }

        if (lineItems.size() == 0) {
            LorlevikInternalLog.d(TAG, "no creatives");
            return null;
        }

        if (lineItems.size() > 1) {
            Collections.sort(lineItems, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {
                    try {
                        // Sorts in descending order: with lhs priced 50 and rhs priced 80 this
                        // returns 30, so the 80 entry is placed first and becomes the winner.
                        return rhs.getInt("price") - lhs.getInt("price");
                    } catch (JSONException e) {
                        // FIXME JSONExceptionの取り扱い
                    }
                    return 0;
                }
            });
        }

        // Rebuilding from the serialized text gives a separate object, so removing "ads" here
        // leaves the caller's JSONObject unchanged.
        JSONObject replacedJson = new JSONObject(json.toString());
        JSONObject highPriceAd = lineItems.get(0);
        replacedJson.remove("ads");
        JSONArray tmpAds = new JSONArray();
        tmpAds.put(highPriceAd);
        replacedJson.put("ads", tmpAds);

        // Read as an int, so a fractional price such as 12.7 becomes 12.
        int price = highPriceAd.getInt("price");
        LorlevikInternalLog.d(TAG, "success parse creative with price: %s", price);
        return new Creative(replacedJson.toString(), price);
    }

    public int getPrice() {
        return this.price;
    }

    public String getJson() {
        return this.json;
    }

}
