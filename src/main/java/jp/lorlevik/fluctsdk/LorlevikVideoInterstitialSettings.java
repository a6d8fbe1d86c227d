/*
 * Holds the test, debug and disabled-network settings for interstitial video ads, built by its
 * Builder or restored from a Parcel through CREATOR.
 */
package jp.lorlevik.fluctsdk;

import android.os.Parcel;

import java.util.EnumSet;
import java.util.Set;

import jp.lorlevik.fluctsdk.shared.AdNetwork;
import jp.lorlevik.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;

/**
 * Settings of the interstitial video ads; made with the Builder.
 */
public class LorlevikVideoInterstitialSettings extends FullscreenVideoSettings {

    /**
     * Package-private, so outside code gets instances only from the Builder or a Parcel.
     */
    LorlevikVideoInterstitialSettings(boolean testMode, boolean debugMode, Set<AdNetwork> inactiveNetworks) {
        super(testMode, debugMode, inactiveNetworks);
    }

    LorlevikVideoInterstitialSettings(Parcel in) {
        super(in);
    }

    /**
     * Restores the interstitial subclass from a Parcel, so settings that travel through a Parcel
     * keep their type.
     */
    public static final Creator<LorlevikVideoInterstitialSettings> CREATOR = new Creator<LorlevikVideoInterstitialSettings>() {
        @Override
        public LorlevikVideoInterstitialSettings createFromParcel(Parcel in) {
            return new LorlevikVideoInterstitialSettings(in);
        }

        @Override
        public LorlevikVideoInterstitialSettings[] newArray(int size) {
            return new LorlevikVideoInterstitialSettings[size];
        }
    };

    public static class Builder extends FullscreenVideoSettings.Builder<LorlevikVideoInterstitialSettings, Builder> {
        @Override
        public LorlevikVideoInterstitialSettings build() {
            // Copies the builder's disabled networks into a new EnumSet, so editing the builder
            // afterwards leaves built settings untouched; with no network disabled the set is
            // empty.
            Set<AdNetwork> inactive = EnumSet.noneOf(AdNetwork.class);
            inactive.addAll(inactiveNetworks);
            return new LorlevikVideoInterstitialSettings(testMode, debugMode, inactive);
        }
    }
}
