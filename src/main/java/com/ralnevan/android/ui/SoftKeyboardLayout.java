/*
 * Tracks whether the soft keyboard is open by comparing heights during measurement. Only while the
 * keyboard is closed does it ask the owning dialog to position its web view for the measured size,
 * and then it measures normally.
 */
package com.ralnevan.android.ui;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

public final class SoftKeyboardLayout extends RelativeLayout {
	// Dialog whose web view is positioned by this layout.
	public final PartialViewDialog dialog;
	public final float density;

	// Indicate keyboard present or not.
	public boolean keyboardVisible = false;

	public SoftKeyboardLayout(PartialViewDialog dialog, Activity context,
			float density) {
		super(context);
		this.dialog = dialog;
		this.density = density;
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		Log.i("PartialViewDialog", "onMeasure(" + widthMeasureSpec
				+ "," + heightMeasureSpec + ")");
		Log.i("PartialViewDialog", "widthMeasureSpec:"
				+ Integer.toHexString(widthMode) + ":" + widthSize);
		Log.i("PartialViewDialog", "heightMeasureSpec:"
				+ Integer.toHexString(heightMode) + ":" + heightSize);

		final View contentView = dialog.getOwnerActivity()
				.getWindow().getDecorView()
				.findViewById(android.R.id.content);
		// Two height gaps are checked: the root view against the content view, and the root view
		// against the height offered to this layout.
		final int originHeight = contentView.getRootView().getHeight();
		final int diffHeight = originHeight - contentView.getHeight();
		final int diffHeightFromConstants = originHeight - heightSize;

		// Height difference above which the soft keyboard is considered shown
		final int SOFT_KEYBOARD_DETECTION_CONST = (int) (density * 125);

		// Detect the soft keyboard from the change in the visible height
		if (diffHeight > SOFT_KEYBOARD_DETECTION_CONST
				|| diffHeightFromConstants > SOFT_KEYBOARD_DETECTION_CONST) {
			// The threshold scales with density: at density 2.0 it is 250 px, so a root of 1920
			// with content 1100 gives a gap of 820 and marks the keyboard visible.
			keyboardVisible = true;
		} else if (keyboardVisible) {
			keyboardVisible = false;
		}

		// While the keyboard is judged visible, the web view keeps its previous position.
		if (!keyboardVisible) {
			dialog.positionWebView(widthSize, heightSize);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
