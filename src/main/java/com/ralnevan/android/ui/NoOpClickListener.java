package com.ralnevan.android.ui;

import android.view.View;

/**
 * Setting this listener makes a view clickable while a click does nothing.
 */
public final class NoOpClickListener implements View.OnClickListener {
    public NoOpClickListener() {}

    // When no operation, do nothing
    @Override
    public final void onClick(View v) {}
}
