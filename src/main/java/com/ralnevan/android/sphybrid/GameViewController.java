package com.ralnevan.android.sphybrid;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralnevan.android.sphybrid.utils.Log;
import com.ralnevan.android.sphybrid.widgets.WGFAbsoluteLayout;
import com.ralnevan.android.sphybrid.widgets.WGFImageButton;
import com.ralnevan.android.sphybrid.widgets.WGFViewRect;
import com.ralnevan.android.sphybrid.widgets.WGFWebView;

import java.io.IOException;

import jp.obtarel.dot.Dot;
import jp.obtarel.platform.PlatformError;
import jp.obtarel.platform.PlatformBalanceButton;
import jp.obtarel.platform.PlatformProxy;
import jp.obtarel.platform.PlatformSuccessCallback;

public class GameViewController {

	public static enum CornerType {
		TOP_LEFT,
		TOP_RIGHT,
		BOTTOM_LEFT,
		BOTTOM_RIGHT
	};

	private static String TAG = "DashboardViewController";

	/**
	 * View stuffs
	 */

	private Dot activity;

	private WGFWebView webView;

	private WGFWebViewClient webViewClient;

	private WGFAbsoluteLayout frameView;

	private WGFAbsoluteLayout maskView;

	private WGFImageButton ralnevanButtonTopRight;

	private ImageView balanceLabel;
	private PlatformBalanceButton balanceButton;

	// TODO: Dialogs should be refactored to be a single Window object
	private Dialog popupDialog;
	private Dialog offerwall;

	private WGFAbsoluteLayout progressView;
	private ProgressBar progressBar;

	// listener for platform balance updates
	private static PlatformSuccessCallback balanceListener = null;

	private int _iconSize;

	/*************************************************************
	 * Constructor
	 *************************************************************/
	public GameViewController(final Dot activity, Dot.AutofitFrame frame) {
		this.activity = activity;

		// the frame view for the game
		frameView = new WGFAbsoluteLayout(activity);

		// set up webview
		webView = new WGFWebView(activity);
		webView.setWebChromeClient(new WebChromeClient());
		webViewClient = new WGFWebViewClient(activity);
		webView.setWebViewClient(webViewClient);
		WebSettings ws = webView.getSettings();
		ws.setTextSize(WebSettings.TextSize.NORMAL);
		frameView.addView(webView);

		// set up ralnevan button
		this.setupRalnevanButtons(activity, frameView);

		// the progress view on top of the webview
		progressView = new WGFAbsoluteLayout(activity);
		frameView.addView(progressView);
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
		progressView.addView(progressBar);
		int[] colors = { 0x66000000, 0x66000000 };
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		gradient.setCornerRadius(4);
		progressView.setBackgroundDrawable(gradient);

		maskView = new WGFAbsoluteLayout(activity);
		maskView.setBackgroundColor(0x99000000);
		// the mask swallows all touches
		maskView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}

		});

		// Layout frame and initialize UI
		this.layoutWidgets(frame);

		// TODO: add delegate to webView // register delegate to auto offerwall

	}

	protected WGFWebViewClient createWebViewClient() {
		return new WGFWebViewClient(activity);
	}

	protected void setupRalnevanButtons(Context activity, WGFAbsoluteLayout frame) {
		// Get screen width and height
		Display display = ((WindowManager) activity.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display .getHeight();

		// Set the size of all buttons
		int maxScreenWeight;
		if (screenWidth > screenHeight) {
			maxScreenWeight = screenHeight;
		} else {
			maxScreenWeight = screenWidth;
		}
		_iconSize = (int) (maxScreenWeight * 0.11875);

		// HARDCODING
		// JP -> Android: DPIの適用しない。そのまま設定したサイズを渡せばOK
		// JP -> iOS: コンポーネントのアセットパスをデバイスに合わせて加工する。
		// Pick the assets based on the size,
		// 128px for Medium Resolution: 64px ~ 128px
		// 64px for Low Resolution: ~ 64px
		// 192px for High Resolution: over 128px
		String rez = "CommunityBtn-192-HiRez/";
		if (_iconSize <= 64) {
			rez = "CommunityBtn-64-LowRez/";
		} else if (_iconSize <= 128) {
			rez = "CommunityBtn-128-MedRez/";
		}

		// Configure Community Button
		ralnevanButtonTopRight = new WGFImageButton(activity);
		try {
			ralnevanButtonTopRight.loadImage(rez + "top-right.png", WGFImageButton.State.Normal);
			ralnevanButtonTopRight.loadImage(rez + "top-right-down.png", WGFImageButton.State.Pressed);
		} catch (WGFImageButton.UnsupportedStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ralnevanButtonTopRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCommunityUI();
			}
		});
		frame.addView(ralnevanButtonTopRight);
		hideRalnevanButton();
	}

	/*
	 * This is to layout the subviews based on the given frame
	 */
	public void layoutWidgets(Dot.AutofitFrame frame) {
		// TODO: recalculate view position based on screen size
		int x = frame.viewRect.left;
		int y = frame.viewRect.top;
		int width = frame.viewRect.width;
		int height = frame.viewRect.height;
		frameView.setFrame_2(x, y, width, height);
		maskView.setFrame_2(x, y, width, height);

		if (webView != null) {
			webView.setLayoutParams(new WGFAbsoluteLayout.LayoutParams(x, y, width, height));
		}

		// layout progressView
		int progressX = ((width - 60) / 2) + x;
		int progressY = ((height - 60) / 2) + y;
		progressView.setFrame_2(progressX, progressY, 60, 60);
		// layout progressBar
		progressBar.setLayoutParams(new WGFAbsoluteLayout.LayoutParams(4, 4, 52, 52));

		ralnevanButtonTopRight.setLayoutParams(new WGFViewRect(x + width - _iconSize, y, _iconSize, _iconSize).getLayoutParams());
	}

	public WGFWebView getWebView() {
		return webView;
	}

	public void showProgressView() {
		progressBar.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.VISIBLE);
	}

	public void hideProgressView() {
		progressBar.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.INVISIBLE);
	}

	public void loadURL(String URL) {
		webView.loadUrl(URL);
	}

	/**************************************************************************
	 * Getters and Setters
	 **************************************************************************/
	public WGFWebViewClient getWebViewClient() {
		return webViewClient;
	}

	public WGFAbsoluteLayout getFrameView() {
		return frameView;
	}

	public Dialog getPopupDialog() {
		return popupDialog;
	}

	public void setPopupDialog(Dialog popupDialog) {
		this.popupDialog = popupDialog;
	}


	public Dialog getOfferwall() {
		return offerwall;
	}

	public void setOfferwall(Dialog offerwall) {
		this.offerwall = offerwall;
	}

	/**************************************************************************
	 * Platform interface
	 **************************************************************************/

	private void drawBalanceLabel(String dataURL, WGFViewRect viewRect, float alpha, float r, float g, float b, String align) {
		// Extract base64 binary data from DataURL
		String base64Image = dataURL.substring(dataURL.indexOf("base64,") + 7);

		// Decode and convert to bitmap
		byte[] b64DecodedBytes = Base64.decode(base64Image, Base64.DEFAULT);
		Bitmap bm = BitmapFactory.decodeByteArray(b64DecodedBytes, 0, b64DecodedBytes.length);

		// Resize
		float ratio = 1;
		int leftMargin = viewRect.width - bm.getWidth();
		int resizedX = 0;
		if (leftMargin > 0) {
			// If view is wider than image, view needs to align
			if (align.equals("left")) {
				resizedX = 0;
			} else if (align.equals("center")) {
				resizedX = (int) (leftMargin / 2.0);
			} else {
				// any other alignment sticks to the right
				resizedX = leftMargin;
			}
		} else {
			// If image is wider than view, image needs to shrink
			if (bm.getWidth() != 0) {
				ratio = (float) viewRect.width / (float) bm.getWidth();
			}
			bm = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * ratio), (int) (bm.getHeight() * ratio), true);
		}

		// Center View
		int resizedY = (int) ((viewRect.height - bm.getHeight()) / 2.0);

		// Create an empty bitmap to draw on
		Bitmap balanceLabelBitmap = Bitmap.createBitmap(viewRect.width, viewRect.height, Bitmap.Config.ARGB_8888);

		// Set ColorFilter via LightingColorFilter
		Paint paint = new Paint();
		int argb = Color.argb((int)alpha*255, (int)r, (int)g, (int)b);
		ColorFilter mask = new LightingColorFilter(argb, 0);
		paint.setColorFilter(mask);

		// Draw the image with color filter
		Canvas tempCanvas = new Canvas(balanceLabelBitmap);
		tempCanvas.drawBitmap(bm, resizedX, resizedY, paint);

		// Set the bitmap to balance label
		balanceLabel.setImageBitmap(balanceLabelBitmap);
		// Set balance label size
		WGFAbsoluteLayout.LayoutParams params = viewRect.getLayoutParams();
		frameView.addView(balanceLabel, params);
	}

	private void addPlatformBalanceObserver(final WGFViewRect viewRect, final float alpha, final float r, final float g, final float b, final String align) {
		if (balanceListener != null) {
			PlatformProxy.removePlatformBalanceUpdateObserver();
		}
		balanceListener = new PlatformSuccessCallback() {
			@Override
			public void onSuccess() {
				showBalanceLabel(viewRect, alpha, r, g, b, align);
			}
		};
		PlatformProxy.addPlatformBalanceUpdateObserver(balanceListener);
	}

	/**
	 * Displays the balance label at the given WGFViewRect with specified alpha,
	 * RGB values and text alignment.
	 *
	 * @param viewRect position for the balance label
	 * @param alpha for the label's font color
	 * @param r value for the label's font color
	 * @param g value for the label's font color
	 * @param b value for the label's font color
	 * @param align for the label's text
	 */
	public void showBalanceLabel(final WGFViewRect viewRect, final float alpha, final float r, final float g, final float b, final String align) {
		final WGFViewRect scaledRect = viewRect.clone();
		scaledRect.convertDOTtoScreenSize();
		PlatformProxy.getBalanceLabel(activity, scaledRect, new PlatformSuccessCallback() {
			@Override
			public void onSuccess() {}

			@Override
			public void onSuccess(String dataURL) {
				// Setup or reset the balance label if necessary
				if (balanceLabel == null) {
					balanceLabel = new ImageView(activity);
				} else {
					frameView.removeView(balanceLabel);
				}

				// Draw balance label
				drawBalanceLabel(dataURL, scaledRect, alpha, r, g, b, align);

				// Register listener to draw the balance label after platform balance is updated
				addPlatformBalanceObserver(viewRect, alpha, r, g, b, align);
			}

			@Override
			public void onError(PlatformError error) {
				if (balanceListener != null) {
					balanceListener = null;
				}
			}
		});
	}

	/**
	 * Shows the platform's balance button at the given WGFViewRect; a tap opens the bank.
	 */
	public void showBalanceButton(WGFViewRect viewRect) {
		final WGFViewRect scaledRect = viewRect.clone();
		scaledRect.convertDOTtoScreenSize();
		if (balanceButton != null) {
			frameView.removeView(balanceButton.Button);
		}
		balanceButton = PlatformProxy.getBalanceButton(activity, scaledRect);
		balanceButton.setLayoutParams(scaledRect.getLayoutParams());
		frameView.addView(balanceButton.Button);
	}

	/**
	 * Hides the balance label
	 */
	public void hideBalanceLabel() {
		// Remove all listeners
		PlatformProxy.removePlatformBalanceUpdateObserver();
		// Remove the balance label
		if (balanceLabel != null) {
			balanceLabel.setVisibility(View.INVISIBLE);
			frameView.removeView(balanceLabel);
			balanceLabel = null;
		}
		if (balanceListener != null) {
			balanceListener = null;
		}
	}

	/**
	 * Shows the TopRight Ralnevan button
	 */
	public void showRalnevanButton(final CornerType cornerType) {
		switch (cornerType) {
			case TOP_RIGHT:
				if (ralnevanButtonTopRight != null) {
					ralnevanButtonTopRight.setVisibility(View.VISIBLE);
				}
				break;
			case TOP_LEFT:
			case BOTTOM_LEFT:
			case BOTTOM_RIGHT:
			default:
				// Show ralnevan button locations not implemented, ignored
				break;
		}
	}

	/**
	 * Hides the Ralnevan button.
	 */
	public void hideRalnevanButton() {
		if (ralnevanButtonTopRight != null) {
			ralnevanButtonTopRight.setVisibility(View.INVISIBLE);
		}
	}

	// TODO: refactor all these
	public void addMaskView() {
		if (frameView.indexOfChild(maskView) == -1) {
			frameView.addView(maskView);
		}
	}

	public void removeMaskView() {
		if (frameView.indexOfChild(maskView) != -1) {
			frameView.removeView(maskView);
		}

	}

	public void openCommunityUI() {
		PlatformProxy.showCommunity(activity, new PlatformSuccessCallback() {
			@Override
			public void onSuccess() {
				if (Log.isShowDebugLog()) Log.i(TAG, "Success");
			}

			@Override
			public void onDismiss() {
				if (Log.isShowDebugLog()) Log.i(TAG, "Dismissed");
			}

			@Override
			public void onError(PlatformError error) {
				if (Log.isShowDebugLog()) Log.i(TAG, error.getDescription());
			}
		});
	};

	public void openBankDialog() {
		PlatformProxy.openBankDialog(activity, new PlatformSuccessCallback() {
			@Override
			public void onDismiss() {
				if(Log.isShowDebugLog()) Log.i(TAG, "Dismissed");
			}

			@Override
			public void onSuccess() {
			}
		});
	};

	public void destroy() {
		if (balanceListener != null) {
			PlatformProxy.removePlatformBalanceUpdateObserver();
			balanceListener = null;
		}
		try {
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			frameView.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		} catch (Exception e) {
			if (Log.isShowDebugLog()) Log.e(TAG, "failed in setting progress: " + e.getMessage());
		}
	}
}
