package jp.obtarel.platform;

import java.util.List;

/**
 * Answer of a PlatformProxy call. Each call answers through the overload that fits its result, so
 * every method is a no-op by default and callers override the ones they wait for.
 */
public class PlatformSuccessCallback {
    public void onSuccess() {
    }

    public void onSuccess(boolean value) {
    }

    public void onSuccess(int value) {
    }

    public void onSuccess(String value) {
    }

    public void onSuccess(PlatformUser user) {
    }

    public void onSuccess(PlatformTransaction transaction) {
    }

    public void onError(PlatformError error) {
    }

    public void onCancel() {
    }

    public void onDismiss() {
    }

    public void onInviteSent(List<String> userIds) {
    }
}
