package app.activity;

/**
 * Defaults: the hidden login view, with the load timeout, forcing a new login page.
 */
public final class LoginRequest {

    public boolean visible = false;

    public boolean useTimeout = true;

    public boolean forceLogin = true;
}
