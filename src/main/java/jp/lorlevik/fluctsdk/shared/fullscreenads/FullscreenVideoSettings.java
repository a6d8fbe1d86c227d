/*
 * Immutable base for the video ad settings, holding two flags and the set of disabled networks.
 * Subclasses complete the Parcelable contract and provide a Builder whose build() creates them.
 * The parcel constructor reads fields in the order writeToParcel writes them: test flag, debug
 * flag, then the network names. A network is active unless it is in the inactive set.
 */
package jp.lorlevik.fluctsdk.shared.fullscreenads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import jp.lorlevik.fluctsdk.shared.AdNetwork;

/**
 * Settings of the video ads (rewarded and interstitial): test mode, debug logging and which
 * networks may be used.
 */
public abstract class FullscreenVideoSettings implements Parcelable {
    protected final boolean testMode;
    protected final boolean debugMode;
    protected final Set<AdNetwork> inactiveNetworks;

    protected FullscreenVideoSettings(boolean testMode, boolean debugMode, Set<AdNetwork> inactiveNetworks) {
        this.testMode = testMode;
        this.debugMode = debugMode;
        // The given set is kept as the same object, so later changes the caller makes to it show
        // through these settings.
        this.inactiveNetworks = inactiveNetworks;
    }

    protected FullscreenVideoSettings(Parcel in) {
        testMode = in.readInt() != 0;
        debugMode = in.readInt() != 0;
        inactiveNetworks = EnumSet.noneOf(AdNetwork.class);
        // Names are mapped back with valueOf, so a name that matches no AdNetwork constant throws
        // IllegalArgumentException.
        for (String name : in.createStringArray()) {
            inactiveNetworks.add(AdNetwork.valueOf(name));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(testMode ? 1 : 0);
        dest.writeInt(debugMode ? 1 : 0);
        // The array is sized to the set, and each network fills one slot by enum name for valueOf
        // to read back.
        String[] names = new String[inactiveNetworks.size()];
        int i = 0;
        for (AdNetwork network : inactiveNetworks) {
            names[i++] = network.name();
        }
        dest.writeStringArray(names);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isActive(AdNetwork network) {
        return !inactiveNetworks.contains(network);
    }

    /**
     * Each network with whether it is active, for the INIT log event.
     */
    public Map<AdNetwork, Boolean> getAdNetworkStatus() {
        // The LinkedHashMap keeps the enum declaration order, so the map lists networks from
        // PANGLE through LORLEVIK.
        Map<AdNetwork, Boolean> status = new LinkedHashMap<>();
        for (AdNetwork network : AdNetwork.values()) {
            status.put(network, isActive(network));
        }
        return status;
    }

    @Override
    public boolean equals(Object o) {
        // Objects of two different subclasses never compare equal, even with identical values.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        FullscreenVideoSettings other = (FullscreenVideoSettings) o;
        return testMode == other.testMode && debugMode == other.debugMode && inactiveNetworks.equals(other.inactiveNetworks);
    }

    @Override
    public int hashCode() {
        // The flags take the low bits: test on, debug off and no inactive networks give 1 + 0 + 31
        // * 0 = 1, since an empty set hashes to 0.
        return (testMode ? 1 : 0) + (debugMode ? 2 : 0) + 31 * inactiveNetworks.hashCode();
    }

    /**
     * Builder shared by the rewarded and interstitial settings.
     */
    public abstract static class Builder<S extends FullscreenVideoSettings, B extends Builder<S, B>> {
        protected boolean testMode;
        protected boolean debugMode;
        /**
         * The set starts empty, so every network is active unless setActivation turns it off.
         */
        protected final Set<AdNetwork> inactiveNetworks = EnumSet.noneOf(AdNetwork.class);

        /**
         * The unchecked cast returns the concrete builder type, so chained calls keep the
         * subclass's methods.
         */
        @SuppressWarnings("unchecked")
        public B testMode(boolean testMode) {
            this.testMode = testMode;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B debugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setActivation(AdNetwork network, boolean active) {
            // Repeated calls for one network keep only the last choice, because the set ignores
            // duplicates and removing an absent element does nothing.
            if (active) {
                inactiveNetworks.remove(network);
            } else {
                inactiveNetworks.add(network);
            }
            return (B) this;
        }

        public abstract S build();
    }
}
