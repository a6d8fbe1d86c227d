package com.ralnevan.android.activity;

/**
 * Declares no methods.
 */
public interface DashboardCallbacks {
}
