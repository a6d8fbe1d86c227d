/*
 * Shared base for the SDK's activities. onResume records the activity in ActivityHolder and starts
 * the heartbeat if it is idle, and onPause clears the record.
 */
package com.ralnevan.android.activity;

import android.app.Activity;
import android.util.Log;

import app.activity.ActivityHolder;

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

        if (ActivityHolder.getInstance() == null) {
            Log.w("RalnevanUiActivity", "onPause()", new SDKException("Ralnevan system is not initialized."));
            return;
        }

        // The record is cleared unconditionally; Android pauses the old activity before resuming
        // the next one, so the next onResume sets it again.
        ActivityHolder.getInstance().currentActivity = null;
	}

	@Override
	public void onResume() {
		super.onResume();

        if (ActivityHolder.getInstance() == null) {
            Log.w("RalnevanUiActivity", "onResume()", new SDKException("Ralnevan system is not initialized."));
        } else {
            ActivityHolder.getInstance().currentActivity = this;
        }

        if (HeartbeatManager.getInstance() != null) {
            HeartbeatController controller = HeartbeatManager.getInstance().controller;
            // State 0 is the idle state. Under the controller's lock the first resume sets it to 1
            // and posts one tick, so resumes that race each other post it only once.
            synchronized (controller) {
                if (controller.state == 0) {
                    Log.i("HeartbeatController", "Starting heartbeat");
                    controller.state = 1;
                    controller.handler.post(controller.tick);
                }
            }
        }
	}
}
