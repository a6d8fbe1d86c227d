/*
 * Holds one creative parsed from the ad server's answer as immutable values. The ad network is
 * derived from the adapter class name, and CreativeNetwork tells ADNW creatives apart from
 * LORLEVIK ones.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import java.util.Map;

import jp.lorlevik.fluctsdk.shared.AdNetwork;

/**
 * One creative of the ad server's answer: the adapter class to load, its priority, the data the
 * adapter reads, the pkv values for logs and, for ad network creatives, the start beacon URL.
 */
public class AdCreative {

    public enum CreativeNetwork {
        ADNW,
        LORLEVIK
    }

    private final String className;
    /**
     * Priority and load order are kept as separate numbers; this class neither compares nor sorts
     * by either.
     */
    private final int priority;
    private final int loadOrder;
    private final String impressionUrl;
    private final String pkvP;
    private final String pkvK;
    private final String pkvV;
    /**
     * The map is stored and returned as given, so changes made to it elsewhere show through.
     */
    private final Map<String, String> data;
    private final CreativeNetwork creativeNetwork;

    public AdCreative(String className, int priority, int loadOrder, String impressionUrl, String pkvP, String pkvK,
                      String pkvV, Map<String, String> data, CreativeNetwork creativeNetwork) {
        this.className = className;
        this.priority = priority;
        this.loadOrder = loadOrder;
        this.impressionUrl = impressionUrl;
        this.pkvP = pkvP;
        this.pkvK = pkvK;
        this.pkvV = pkvV;
        this.data = data;
        this.creativeNetwork = creativeNetwork;
    }

    public String getAdapterClassName() {
        return className;
    }

    public int getPriority() {
        return priority;
    }

    public int getLoadOrder() {
        return loadOrder;
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * Derived afresh on each call from the adapter class name, not stored.
     */
    public AdNetwork getAdNetwork() {
        return AdNetwork.fromClassName(className);
    }

    public CreativeNetwork getCreativeNetwork() {
        return creativeNetwork;
    }

    /**
     * Returns the impressionUrl given to the constructor.
     */
    public String getTrackingUrl() {
        return impressionUrl;
    }

    public String getPkvP() {
        return pkvP;
    }

    public String getPkvK() {
        return pkvK;
    }

    public String getPkvV() {
        return pkvV;
    }
}
