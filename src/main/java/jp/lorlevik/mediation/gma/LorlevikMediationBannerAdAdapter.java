package jp.lorlevik.mediation.gma;

/**
 * Banner entry point that inherits every behaviour from LorlevikMediationAdapter.
 */
public class LorlevikMediationBannerAdAdapter extends LorlevikMediationAdapter {
}
