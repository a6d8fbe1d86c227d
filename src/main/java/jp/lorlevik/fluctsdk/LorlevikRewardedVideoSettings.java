/*
 * Holds the test, debug and disabled-network settings for rewarded video ads, built by its Builder
 * or rebuilt from a Parcel through CREATOR.
 */
package jp.lorlevik.fluctsdk;

import android.os.Parcel;

import java.util.EnumSet;
import java.util.Set;

import jp.lorlevik.fluctsdk.shared.AdNetwork;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;

/**
 * Settings of the rewarded video ads; made with the Builder.
 */
public class LorlevikRewardedVideoSettings extends FullscreenVideoSettings {

    /**
     * Package-private, so apps create settings only through the Builder.
     */
    LorlevikRewardedVideoSettings(boolean testMode, boolean debugMode, Set<AdNetwork> inactiveNetworks) {
        super(testMode, debugMode, inactiveNetworks);
    }

    LorlevikRewardedVideoSettings(Parcel in) {
        super(in);
    }

    /**
     * Recreates the rewarded subclass from a Parcel, so settings passed through a Parcel keep
     * their type.
     */
    public static final Creator<LorlevikRewardedVideoSettings> CREATOR = new Creator<LorlevikRewardedVideoSettings>() {
        @Override
        public LorlevikRewardedVideoSettings createFromParcel(Parcel in) {
            return new LorlevikRewardedVideoSettings(in);
        }

        @Override
        public LorlevikRewardedVideoSettings[] newArray(int size) {
            return new LorlevikRewardedVideoSettings[size];
        }
    };

    public static class Builder extends FullscreenVideoSettings.Builder<LorlevikRewardedVideoSettings, Builder> {
        @Override
        public LorlevikRewardedVideoSettings build() {
            // Copies the builder's disabled networks into a fresh EnumSet, so later changes to the
            // builder do not reach built settings; with none disabled the set is empty.
            Set<AdNetwork> inactive = EnumSet.noneOf(AdNetwork.class);
            inactive.addAll(inactiveNetworks);
            return new LorlevikRewardedVideoSettings(testMode, debugMode, inactive);
        }
    }
}
