package com.ralnevan.android.activity;

import android.app.Activity;
import android.util.Log;

import core.ActivityHolder;

import com.ralnevan.android.analytics.HeartbeatController;
import com.ralnevan.android.analytics.HeartbeatManager;
import com.ralnevan.android.lang.SDKException;

/**
 * Base class for all UI activities for the Ralnevan SDK. It is mainly used to keep track of the currently
 * active Activity in the ActivityHolder singleton
 */
public class RalnevanUiActivity extends Activity {
	@Override
	public void onPause() {
		super.onPause();

        if (ActivityHolder.get() == null) {
            Log.w("RalnevanUiActivity", "onPause()", new SDKException("Ralnevan system is not initialized."));
            return;
        }

        ActivityHolder.get().activeUiActivity = null;
	}

	@Override
	public void onResume() {
		super.onResume();

        if (ActivityHolder.get() == null) {
            Log.w("RalnevanUiActivity", "onResume()", new SDKException("Ralnevan system is not initialized."));
        } else {
            ActivityHolder.get().activeUiActivity = this;
        }

        if (HeartbeatManager.getInstance() != null) {
            HeartbeatController controller = HeartbeatManager.getInstance().heartbeatController;
            synchronized (controller) {
                if (controller.state == 0) {
                    Log.i("HeartbeatController", "Starting heartbeat");
                    controller.state = 1;
                    controller.handler.post(controller.heartbeatTask);
                }
            }
        }
	}
}
