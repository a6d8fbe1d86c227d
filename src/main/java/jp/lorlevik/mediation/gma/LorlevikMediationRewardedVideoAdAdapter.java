package jp.lorlevik.mediation.gma;

/**
 * Rewarded entry point with behaviour identical to LorlevikMediationAdapter.
 */
public class LorlevikMediationRewardedVideoAdAdapter extends LorlevikMediationAdapter {
}
