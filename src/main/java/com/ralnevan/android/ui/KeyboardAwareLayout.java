/*
 * Decides during each measure pass whether the soft keyboard is up by comparing the display height
 * with the visible frame's top inset plus the height offered to this layout. The keyboardVisible
 * field holds the last decision, so the dashboard footer is hidden or shown only when that
 * decision flips, and only once a listener has been set through setListener. The context must be
 * an Activity, since onMeasure casts it to reach the window and the display.
 */
package com.ralnevan.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.ralnevan.android.activity.RalnevanDashboardActivity;

public final class KeyboardAwareLayout extends FrameLayout {

    public final Rect visibleFrame = new Rect();
    public boolean keyboardVisible;
    public KeyboardVisibilityListener listener;

    public KeyboardAwareLayout(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeight = MeasureSpec.getSize(heightMeasureSpec);
        Activity activity = (Activity) getContext();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

        // Top inset of the visible frame: with a 1920px display, a 72px inset and 1848px offered,
        // the gap is 0; with 1000px offered, the gap is 848 and counts as the keyboard.
        int diff = this.visibleFrame.top;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        boolean keyboardVisible;
        // more than 100px missing below the layout is taken as the soft keyboard being shown
        keyboardVisible = displayMetrics.heightPixels - diff - newHeight > 100;
        // Repeated passes with an unchanged result leave the footer alone.
        if (keyboardVisible != this.keyboardVisible) {
            this.keyboardVisible = keyboardVisible;

            KeyboardVisibilityListener listener = this.listener;
            if (listener != null) {
                // A listener that is not a RalnevanDashboardActivity throws ClassCastException here.
                RalnevanDashboardActivity dashboardActivity = (RalnevanDashboardActivity) listener;
                if (keyboardVisible) {
                    View footerView = dashboardActivity.footer;
                    if (footerView != null) {
                        footerView.setVisibility(View.GONE);
                    }
                } else {
                    View footerView = dashboardActivity.footer;
                    if (footerView != null) {
                        footerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        setBackgroundColor(0xff000000);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setListener(KeyboardVisibilityListener listener2) {
        listener = listener2;
    }
}
