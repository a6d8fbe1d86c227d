package com.ralnevan.android.ui;

/**
 * Marker type. KeyboardAwareLayout casts any listener of this type to RalnevanDashboardActivity.
 */
public interface KeyboardVisibilityListener {
}
