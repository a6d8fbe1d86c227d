package app.activity;

/**
 * Single callback fired when an alert finishes.
 */
public interface AlertCallback {
    void onResult();
}
