/*
 * Single-method callback that RetryCallback runs once the connection alert reports a result.
 */
package webview;

public interface LoadCallback {
    void onComplete();
}
