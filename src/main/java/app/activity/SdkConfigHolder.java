/*
 * Holds server parameters, a user id and a session token. getInstance returns the static field
 * unchanged, so it is null until something assigns it.
 */
package app.activity;

public final class SdkConfigHolder
{
    public static SdkConfigHolder instance;
    public final app.support.ServerParams settings   = new app.support.ServerParams();
    // The logged-in user's id, sent as xoauth_requestor_id.
    public String userId;
    public String sessionToken;

    public static SdkConfigHolder getInstance() {
        return instance;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final String getSessionToken() {
        return this.sessionToken;
    }
}
