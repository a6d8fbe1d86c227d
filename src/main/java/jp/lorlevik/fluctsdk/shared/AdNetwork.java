package jp.lorlevik.fluctsdk.shared;

/**
 * The ad networks the SDK mediates, each with the class names of its adapters in
 * jp.lorlevik.mediation (null where the network has no adapter of that kind).
 */
public enum AdNetwork {
    PANGLE("LorlevikRewardedVideoPangle", null),
    FIVE("LorlevikRewardedVideoFive", null),
    NEND("LorlevikRewardedVideoNend", null),
    APP_LOVIN("LorlevikRewardedVideoAppLovin", null),
    TAPJOY("LorlevikRewardedVideoTapjoy", "LorlevikVideoInterstitialTapjoy"),
    MAIO("LorlevikRewardedVideoMaio", "LorlevikVideoInterstitialMaio"),
    UNITY_ADS("LorlevikRewardedVideoUnityAds", "LorlevikVideoInterstitialUnityAds"),
    AD_COLONY("LorlevikRewardedVideoAdColony", "LorlevikVideoInterstitialAdColony"),
    AMOAD("LorlevikRewardedVideoAMoAd", null),
    LORLEVIK("LorlevikRewardedVideoLorlevik", "LorlevikVideoInterstitialLorlevik");

    private final String rewardedVideoClassName;
    private final String videoInterstitialClassName;

    AdNetwork(String rewardedVideoClassName, String videoInterstitialClassName) {
        this.rewardedVideoClassName = rewardedVideoClassName;
        this.videoInterstitialClassName = videoInterstitialClassName;
    }

    public String getRewardedVideoClassName() {
        return rewardedVideoClassName;
    }

    public String getVideoInterstitialClassName() {
        return videoInterstitialClassName;
    }

    /**
     * The network whose rewarded or interstitial adapter has this class name, or null.
     */
    public static AdNetwork fromClassName(String className) {
        for (AdNetwork network : values()) {
            if (network.rewardedVideoClassName.equals(className) || className.equals(network.videoInterstitialClassName)) {
                return network;
            }
        }
        return null;
    }
}
