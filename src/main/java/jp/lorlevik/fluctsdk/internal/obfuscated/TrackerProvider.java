package jp.lorlevik.fluctsdk.internal.obfuscated;

import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;

/**
 * Gives the tracker that fires a creative's beacons.
 */
public interface TrackerProvider {
    AdEventTracker getTracker();
}
