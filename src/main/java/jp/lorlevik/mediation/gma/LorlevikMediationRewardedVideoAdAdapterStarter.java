/*
 * Rewarded-specific entry class inheriting every method from LorlevikMediationAdapterStarter
 * without overriding any.
 */
package jp.lorlevik.mediation.gma;

public class LorlevikMediationRewardedVideoAdAdapterStarter extends LorlevikMediationAdapterStarter {
}
