package jp.lorlevik.mediation.gma;

/**
 * Interstitial entry point with behaviour identical to LorlevikMediationAdapter.
 */
public class LorlevikMediationInterstitialAdAdapter extends LorlevikMediationAdapter {
}
