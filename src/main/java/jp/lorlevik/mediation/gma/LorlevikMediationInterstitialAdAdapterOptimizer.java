/*
 * Interstitial-specific entry class that inherits all behaviour from
 * LorlevikMediationAdapterOptimizer unchanged.
 */
package jp.lorlevik.mediation.gma;

public class LorlevikMediationInterstitialAdAdapterOptimizer extends LorlevikMediationAdapterOptimizer {
}
