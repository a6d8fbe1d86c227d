/*
 * Turns Google mediation inputs into lorlevik SDK objects for the adapter classes. It splits the
 * comma-separated server parameter into id holders, pulls settings and targeting parcelables out
 * of the mediation extras bundle, and writes the configuration's child-directed, under-age and
 * content-rating flags onto the targeting. Each bundle lookup sets the bundle's class loader
 * before reading a parcelable, and falls back to a freshly built default when the key is missing
 * or holds another type. The methods keep no state, so the order of calls does not matter.
 */
package jp.lorlevik.mediation.gma.internal.obfuscated;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoSettings;
import jp.lorlevik.fluctsdk.LorlevikVideoInterstitialSettings;
import jp.lorlevik.fluctsdk.MaxAdContentRating;

/**
 * Static helpers shared by the lorlevik mediation adapters for parameter parsing and settings and
 * targeting lookup.
 */
public class AdapterUtils {
    /**
     * The SDK objects built by the adapters need an Activity. Any other Context, such as an
     * application context, raises IllegalArgumentException instead of returning null, so the
     * exception escapes the caller's load rather than reaching its load callback.
     */
    public static Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        throw new IllegalArgumentException("Passed context is not Activity.");
    }

    // Server parameter holds two comma-separated values.
    public static AdUnitIds parseGroupUnitParams(String serverParameter) {
        // String.split drops trailing empty strings, so "g1,u1," still yields two elements and
        // passes. "g1" or "g1,u1,p1" gives the wrong count and returns null, and a null
        // serverParameter throws NullPointerException here. Values are not trimmed, so "g1, u1"
        // keeps the leading space in the unit id.
        String[] params = serverParameter.split(",");
        if (params.length != 2) {
            return null;
        }

        String groupId = params[0];
        String unitId = params[1];
        return new AdUnitIds(groupId, unitId);
    }

    /**
     * Maps a content rating string to the lorlevik enum; unknown strings map to null, and a null
     * input throws NullPointerException from the switch.
     */
    public static MaxAdContentRating toMaxAdContentRating(String rating) {
        switch (rating) {
            case "G":
            case "PG":
                return MaxAdContentRating.LESS_THAN_THIRTEEN;
            case "T":
                return MaxAdContentRating.LESS_THAN_FIFTEEN;
            case "MA":
                return MaxAdContentRating.FOR_EVERYONE;
        }
        return null;
    }

    // Server parameter holds three comma-separated values.
    public static BidLiftParams parseLorlevikPlacementParams(String serverParameter) {
        // Callers treat a null result as an invalid server parameter and fail the load. "g,u,p"
        // gives group g, unit u and placement p. An empty middle value, as in "g,,p", still counts
        // as three elements and yields an empty unit id.
        String[] params = serverParameter.split(",");
        if (params.length != 3) {
            return null;
        }

        String groupId = params[0];
        String unitId = params[1];
        String placementId = params[2];
        return new BidLiftParams(groupId, unitId, placementId);
    }

    public static LorlevikVideoInterstitialSettings getInterstitialSettings(Bundle mediationExtras) {
        if ( mediationExtras != null ) {
            // Setting the class loader first lets the Bundle unmarshal the SDK's Parcelable class.
            // The instanceof test also rejects a missing "settings" key, because instanceof is
            // false for null.
            mediationExtras.setClassLoader(LorlevikVideoInterstitialSettings.class.getClassLoader());
            if (mediationExtras.getParcelable("settings") instanceof LorlevikVideoInterstitialSettings) {
                return mediationExtras.getParcelable("settings");
            }
        }
        // Without usable extras, default interstitial settings are built; unlike
        // getRewardedSettings, the request's test flag is not copied here.
        LorlevikVideoInterstitialSettings.Builder builder = new LorlevikVideoInterstitialSettings.Builder();
        return builder.build();
    }

    public static boolean isUnderAgeTreatment(MediationAdConfiguration mediationAdConfiguration) {
        // The configuration reports these tags as ints, and only exactly 1 counts as true, so any
        // other value is treated as false.
        return mediationAdConfiguration.taggedForUnderAgeTreatment() == 1;
    }

    public static boolean isChildDirectedTreatment(MediationAdConfiguration mediationAdConfiguration) {
        return mediationAdConfiguration.taggedForChildDirectedTreatment() == 1;
    }

    public static LorlevikRewardedVideoSettings getRewardedSettings(MediationRewardedAdConfiguration mediationRewardedAdConfiguration) {
        // Unlike getInterstitialSettings, this relies on getMediationExtras returning a non-null
        // bundle.
        Bundle mediationExtras = mediationRewardedAdConfiguration.getMediationExtras();
        mediationExtras.setClassLoader(LorlevikRewardedVideoSettings.class.getClassLoader());
        if (mediationExtras.getParcelable("settings") instanceof LorlevikRewardedVideoSettings) {
            return mediationExtras.getParcelable("settings");
        }

        LorlevikRewardedVideoSettings.Builder builder = new LorlevikRewardedVideoSettings.Builder();
        // Only the default path mirrors the request's test flag; settings supplied in the extras
        // are returned as given.
        builder.testMode(mediationRewardedAdConfiguration.isTestRequest());
        return builder.build();
    }

    public static LorlevikAdRequestTargeting getAdRequestTargeting(MediationAdConfiguration adConfiguration) {
        // The object read from the extras is changed in place, so the configuration's
        // child-directed and under-age values override whatever the app put in its own targeting.
        LorlevikAdRequestTargeting lorlevikAdRequestTargeting = getTargetingFromBundle(adConfiguration.getMediationExtras());
        lorlevikAdRequestTargeting.setIsChildDirectedTreatmentRequired(
                isChildDirectedTreatment(adConfiguration));
        lorlevikAdRequestTargeting.setIsUnderAgeOfConsent(isUnderAgeTreatment(adConfiguration));
        // A null rating leaves the targeting's existing rating untouched. An unrecognized string
        // maps to null and is passed to the setter as null.
        if (adConfiguration.getMaxAdContentRating() != null) {
            lorlevikAdRequestTargeting.setMaxAdContentRating(toMaxAdContentRating(adConfiguration.getMaxAdContentRating()));
        }
        return lorlevikAdRequestTargeting;
    }

    public static LorlevikAdRequestTargeting getTargetingFromBundle(Bundle mediationExtras) {
        // A fresh default object is returned when the extras lack a LorlevikAdRequestTargeting under
        // "targeting".
        LorlevikAdRequestTargeting lorlevikAdRequestTargeting = new LorlevikAdRequestTargeting();
        if (mediationExtras != null) {
            mediationExtras.setClassLoader(LorlevikAdRequestTargeting.class.getClassLoader());
            if (mediationExtras.getParcelable("targeting") instanceof LorlevikAdRequestTargeting) {
                lorlevikAdRequestTargeting = mediationExtras.getParcelable("targeting");
            }
        }
        return lorlevikAdRequestTargeting;
    }
}
