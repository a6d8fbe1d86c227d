package app.activity;

/**
 * Singleton with no creating code here; getInstance returns null until instance is set elsewhere.
 */
public final class SdkConfigHolder
{
    public static SdkConfigHolder instance;
    public final params.ServerParams settings   = new params.ServerParams();
    public String sessionToken;

    public static SdkConfigHolder getInstance() {
        return instance;
    }

    public final String getSessionToken() {
        return this.sessionToken;
    }
}
