/*
 * Rewarded-specific entry class that inherits all behaviour from LorlevikMediationAdapterOptimizer
 * unchanged.
 */
package jp.lorlevik.mediation.gma;

public class LorlevikMediationRewardedVideoAdAdapterOptimizer extends LorlevikMediationAdapterOptimizer {
}
