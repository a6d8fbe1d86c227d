/*
 * Maps three framework constants onto ApiFramework values and joins them into the
 * supported-framework string. OMID1 is included only when useOMSDK is true.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

public enum ApiFramework2 {
    MRAID2(ApiFramework.MRAID2),
    MRAID3(ApiFramework.MRAID3),
    OMID1(ApiFramework.OMID1);

    ApiFramework2(ApiFramework framework) {
        this.framework = framework;
    }

    private final ApiFramework framework;

    public static String getSupportedFrameworks(boolean useOMSDK) {
        if (useOMSDK) {
            return ApiFramework.join(MRAID2.framework, MRAID3.framework, OMID1.framework);
        } else {
            return ApiFramework.join(MRAID2.framework, MRAID3.framework);
        }
    }
}
