package jp.lorlevik.fluctsdk;

/**
 * The COPPA (child-directed treatment) and GDPR (under the age of consent) flags of a request.
 */
public class ChildDirectedConfigs {
    public final Boolean childDirectedTreatmentRequired;
    public final Boolean underAgeOfConsent;

    public ChildDirectedConfigs(Boolean childDirectedTreatmentRequired, Boolean underAgeOfConsent) {
        this.childDirectedTreatmentRequired = childDirectedTreatmentRequired;
        this.underAgeOfConsent = underAgeOfConsent;
    }

    /**
     * True when either flag is set: such users get no ads from networks that aren't certified.
     */
    public static boolean isChildForCOPPAOrGDPR(ChildDirectedConfigs configs) {
        return configs != null && (Boolean.TRUE.equals(configs.childDirectedTreatmentRequired)
                || Boolean.TRUE.equals(configs.underAgeOfConsent));
    }
}
