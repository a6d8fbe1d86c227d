/*
 * Builds an image button whose background is one state-list drawable that gains an entry on each
 * loadImage call. Each call reads an image from the application assets, decodes it, ties it to a
 * view state and sets the drawable as the background again.
 */
package com.ralnevan.android.sphybrid.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image button with per-state background images loaded from the assets
 * 
 */
public class WGFImageButton extends ImageButton {

	public class UnsupportedStateException extends Exception {
		private static final long serialVersionUID = 273433377901363739L;

		public UnsupportedStateException(String message) {
			super(message);
		}
	}

	public enum State {
		Normal, Focused, Selected, Pressed, Checked, Custom, Disabled
	}

	/**
	 * Shared by all calls. A state list uses the first entry whose state set matches, so where
	 * state sets overlap, the order of loadImage calls decides which image wins.
	 */
	private StateListDrawable stateList = new StateListDrawable();

	public WGFImageButton(Context context) {
		super(context);
	}

	public void loadImage(String imageName, State state)
			throws UnsupportedStateException, IOException {
		AssetManager assets = this.getContext().getResources().getAssets();
		String fileName = "sphybrid/us/images/" + imageName;
		InputStream ins = assets.open(fileName);
		Bitmap bm;
		try {
			bm = BitmapFactory.decodeStream(ins);
		} finally {
			// Closed in finally so the asset stream is released even when decoding throws.
			ins.close();
		}

		BitmapDrawable d = new BitmapDrawable(bm);
		int[] stateType;
		switch (state) {
		case Normal:
			// Normal matches only a view that is enabled and not pressed, so it never covers the
			// Pressed or Disabled images.
			stateType = new int[] { android.R.attr.state_enabled,
					-android.R.attr.state_pressed };
			break;
		case Pressed:
			stateType = new int[] { android.R.attr.state_pressed };
			break;
		case Disabled:
			stateType = new int[] { -android.R.attr.state_enabled };
			break;
		default:
			throw new UnsupportedStateException("unsupported control state"
					+ state);
		}
		stateList.addState(stateType, d);
		setBackgroundDrawable(stateList);
	}
}
