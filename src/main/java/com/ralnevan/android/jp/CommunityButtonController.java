package com.ralnevan.android.jp;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralnevan.android.jp.widget.CommunityButton;

/**
 * Shows the one community button over an activity's content, in a corner, and removes it.
 */
public final class CommunityButtonController {
    private static CommunityButtonController instance;
    /** The button's size in dp. */
    private static final int BUTTON_SIZE_DP = 48;

    public RelativeLayout overlay;
    public CommunityButton button;

    public static CommunityButtonController getInstance() {
        if (instance == null) {
            instance = new CommunityButtonController();
        }
        return instance;
    }

    public void showButton(Activity activity, CommunityButton.Gravity gravity, String theme) {
        hideButton();
        overlay = new RelativeLayout(activity);
        button = new CommunityButton(activity);
        // setGravity reads the size, so the size goes first.
        button.setButtonSize((int) (BUTTON_SIZE_DP * activity.getResources().getDisplayMetrics().density));
        button.setGravity(gravity);
        button.setTheme(gravity, theme);
        overlay.addView(button);
        activity.addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hideButton() {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
        button = null;
    }
}
