package jp.obtarel.platform;

/**
 * Told when a platform dashboard screen opens over the game and when it is dismissed.
 */
public interface PlatformDashboardListener {
    void onReceiveDashboardOpen();

    void onReceiveDashboardDismiss();
}
