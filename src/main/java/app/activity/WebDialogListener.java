package app.activity;

/**
 * Hears the web dialog close (a pending logout, LogoutCompletion).
 */
public interface WebDialogListener {
    void finishLogout();
}
