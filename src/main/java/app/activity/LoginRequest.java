package app.activity;

/**
 * Defaults: debug off, logging and caching on.
 */
public final class LoginRequest {

    public boolean debugMode = false;

    public boolean loggingEnabled = true;

    public boolean cacheEnabled = true;
}
