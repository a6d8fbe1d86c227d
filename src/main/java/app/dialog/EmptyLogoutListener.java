/*
 * Logout completion listener whose cancel and success callbacks both do nothing.
 */
package app.dialog;

import com.ralnevan.android.Ralnevan;

public final class EmptyLogoutListener implements Ralnevan.OnLogoutComplete {
    @Override
    public final void onCancel() {
    }

    @Override
    public final void onSuccess() {
    }
}
