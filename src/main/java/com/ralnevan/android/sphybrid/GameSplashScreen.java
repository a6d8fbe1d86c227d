/*
 * Builds a splash view by wrapping an inflated layout in an absolute layout, and manages its
 * background bitmap and progress area. The background comes from a drawable resource or an asset
 * file. Setting a new bitmap first detaches and recycles the previous one, and unloadBackground
 * does only that release step. Child views are found by resource name on each call, so the layout
 * must contain the image and progress ids.
 */
package com.ralnevan.android.sphybrid;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnevan.android.sphybrid.widgets.WGFAbsoluteLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * Splash view with a background image and a boot progress area.
 */
public class GameSplashScreen {

	private Activity activity;

	private ViewGroup baseView;
	private View splashView;

	/**
	 * The layout is inflated right away, so getView works as soon as the object exists.
	 */
	public GameSplashScreen(Activity activity, ViewGroup.LayoutParams splashLayoutParams) {
		this.activity = activity;
		loadView(splashLayoutParams);
	}

	public View getView() {
		return this.baseView;
	}

	public void loadBackground(int pathId) {
		Resources resources = activity.getResources();
		// Bitmapとして背景画像展開
		Bitmap bitmap = BitmapFactory.decodeResource(resources, pathId);

		setBitmapBackground(bitmap);
	}

	public void loadBackground(String assetFilePath) {
		Resources resources = activity.getResources();
		Bitmap bitmap;
		InputStream stream = null;
		try {
			stream = resources.getAssets().open(assetFilePath);
			bitmap = BitmapFactory.decodeStream(stream);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		setBitmapBackground(bitmap);
	}

	public void unloadBackground() {
		disposeBitmapBackground();
	}

	public void showProgressView() {
		getProgressView().setVisibility(View.VISIBLE);
	}

	public void hideProgressView() {
		// INVISIBLE keeps the progress area's space in the layout.
		getProgressView().setVisibility(View.INVISIBLE);
	}

	private void loadView(ViewGroup.LayoutParams splashLayoutParams) {
		this.baseView = new WGFAbsoluteLayout(activity);
		int viewId = activity.getResources().getIdentifier("game_splash", "layout", activity.getPackageName());
		LayoutInflater layoutInflator = activity.getLayoutInflater();
		// The view is inflated with no parent, so the given layout params are set by hand before
		// it is added to the base view.
		this.splashView = layoutInflator.inflate(viewId, null);
		this.splashView.setLayoutParams(splashLayoutParams);

		this.baseView.addView(splashView);
	}

	private ImageView getSplashImageView() {
		Resources resources = activity.getResources();
		String packageName = activity.getPackageName();

		int imageViewId = resources.getIdentifier("gamesplashbg", "id", packageName);
		ImageView imageView = (ImageView) this.splashView.findViewById(imageViewId);
		return imageView;
	}

	private android.view.View getProgressView() {
		Resources resources = activity.getResources();
		String packageName = activity.getPackageName();

		int progressId = resources.getIdentifier("BootProgressArea", "id", packageName);
		View progress = this.splashView.findViewById(progressId);
		return progress;
	}

	private void setBitmapBackground(Bitmap bitmap) {
		disposeBitmapBackground();

		ImageView backgroundImageView = getSplashImageView();
		Drawable drawable = new BitmapDrawable(bitmap);
		backgroundImageView.setImageDrawable(drawable);
	}

	private void disposeBitmapBackground() {
		ImageView backgroundImageView = getSplashImageView();
		// The cast requires any drawable already on the image view to be a BitmapDrawable.
		BitmapDrawable currentDrawable = (BitmapDrawable)backgroundImageView.getDrawable();

		if (currentDrawable == null) {
			return;
		}

		// The view releases the drawable before its bitmap is recycled, so it never draws a
		// recycled bitmap.
		backgroundImageView.setImageDrawable(null);
		currentDrawable.getBitmap().recycle();
	}
}
