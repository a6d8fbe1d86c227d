/*
 * Logout callback whose success and cancel handlers both do nothing, for callers that ignore the
 * outcome.
 */
package com.ralnevan.android.activity;

import com.ralnevan.android.Ralnevan;

/**
 * No-op implementation of OnLogoutComplete.
 */
public final class NoOpLogoutListener implements Ralnevan.OnLogoutComplete {
	@Override
	public final void onSuccess() {
	}

	@Override
	public final void onCancel() {
	}
}
