/*
 * Callback interface with one method for success and one for failure.
 */
package app.activity;

public interface ActionCallback {
    void onSuccess();

    void onFailure();
}
