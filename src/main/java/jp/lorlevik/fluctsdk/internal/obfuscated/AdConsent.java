/*
 * Holds one shared instance, created on the first getInstance call, whose enabled flag starts true
 * and any caller can read or change.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

public class AdConsent {
    private static AdConsent enabled2;
    private boolean enabled = true;
    public static AdConsent getInstance() {
        if (enabled2 == null) {
            enabled2 = new AdConsent();
        }
        return enabled2;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean value) {
        enabled = value;
    }
}
