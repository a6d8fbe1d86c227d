/*
 * Keeps at most one parsed Creative per group and schedule pair in one shared map, and hands each
 * one out once, only when its price reaches a given price point. put stores a creative under a key
 * that joins the two ids with an underscore, and replaces any creative already stored for that
 * pair. getAndRemove looks up the same key and parses the price point string through
 * PricePointParser. It removes the entry only on a match, so a lookup that fails leaves the
 * creative cached for a later call.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;

public class BidLiftCache {

    private static final String TAG = "g";
    private static BidLiftCache instance;

    // Map<"{groupId}_{scheduleId}", BidLiftCreative>
    private final Map<String, Creative> cache = new HashMap<>();

    /**
     * Creates the instance lazily on the first call, after which every caller shares the same map.
     */
    public static BidLiftCache getInstance() {
        // TODO Synchronize?
        if (BidLiftCache.instance == null) {
            BidLiftCache.instance = new BidLiftCache();
        }
        return BidLiftCache.instance;
    }

    public void put(String groupId, String scheduleId, Creative bidLiftCreative) {
        String key = buildKey(groupId, scheduleId);

        cache.put(key, bidLiftCreative);
        LorlevikInternalLog.d(TAG, "BidLiftCache set g: %s, s: %s", groupId, scheduleId);
    }

    // groupId, scheduleIdと合致するbidLiftCreativeをこのキャッシュから削除
    // 事前に求めた、pricePointの値よりもbidLiftCreativeのoffer_priceが大きいかどうか

    public Creative getAndRemove(String groupId, String scheduleId, String pricePointStr) {
        String key = buildKey(groupId, scheduleId);
        Creative creative = cache.get(key);

        if (creative == null) {
            LorlevikInternalLog.d(TAG,
                    "BidLiftCache getAndRemove not match line item g: %s, s: %s, pp: %s",
                    groupId, scheduleId, pricePointStr);
            return null;
        }

        Double pricePoint = PricePointParser.parsePricePoint(pricePointStr);
        if (pricePoint == null) {
            LorlevikInternalLog.d(TAG,
                    "BidLiftCache getAndRemove not match line item g: %s, s: %s, pp: %s",
                    groupId, scheduleId, pricePointStr);
            return null;
        }

        // Equal values count as a match: a price of 100 against a price point of 100.0 is returned
        // and removed. A price of 99 gets null and stays cached.
        if (creative.getPrice() < pricePoint) {
            LorlevikInternalLog.d(TAG,
                    "BidLiftCache getAndRemove not match line item g: %s, s: %s, pp: %s",
                    groupId, scheduleId, pricePointStr);
            return null;
        }

        LorlevikInternalLog.d(TAG, "match creative. price: %s, pricePoint: %s", creative.getPrice(), pricePoint);
        cache.remove(buildKey(groupId, scheduleId));

        return creative;
    }

    /**
     * For example, "g1" and "s2" give "g1_s2", and a null id is concatenated as the text "null".
     */
    private String buildKey(String groupId, String scheuleId) {
        return groupId + "_" + scheuleId;
    }
}
