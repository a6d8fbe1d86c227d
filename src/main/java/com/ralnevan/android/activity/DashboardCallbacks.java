package com.ralnevan.android.activity;

import android.content.Intent;

/**
 * Receives the result of an activity that RalnevanProxyActivity started for a result.
 */
public interface DashboardCallbacks {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
