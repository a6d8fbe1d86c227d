/*
 * Renders a balance badge into an off-screen bitmap and shows it as the view's background. Either
 * initialize overload copies the bounds, allocates an ARGB bitmap, draws a "---" placeholder and
 * then calls update, which hands a BalanceDrawCallback wrapping this button to the provider from
 * BalanceFactory. drawBalance fits a 3:1 area inside the bounds, scales a 148-unit-wide design to
 * it, and cuts that area into icon, title and value regions with splitHorizontal and
 * splitVertical. While its window is visible the button sits in
 * BalanceController.instance.buttons, and it is removed when the window is hidden.
 */
package com.ralnevan.android.jp.widget;

import com.ralnevan.android.Platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.jp.BalanceController;
import com.ralnevan.android.jp.BalanceFactory;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.BalanceButton;



public final class JPBalanceButton extends BalanceButton {

	/**
	 * Drawing area set by initialize; drawBalance reads it, so initialize must run first.
	 */
	public Rect bounds;
	public Bitmap image;
	/**
	 * Decoded once on the first drawBalance and reused; iconBounds is its full source rectangle.
	 */
	public Bitmap icon = null;
	public Rect iconBounds = null;
	/**
	 * Cached currency label; stays null if the SDK was not initialized, so the next call tries
	 * again.
	 */
	public String currencyName;

	public final static int defaultFlag = 0;

	public JPBalanceButton(Context context) {
		super(context);
	}

	public JPBalanceButton(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public JPBalanceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Split the first Rect to two segments(horizontally). The split segment
	 * keep its size and loction.
	 * 
	 * @param r
	 *            The Rect which needs to split.
	 * @param width
	 *            The segment's width.
	 * @return An array of two Rects.The first Rect is on left side of the input
	 *         Rect. The second Rect is on Rigth side of the input Rect.
	 */
	public static Rect[] splitHorizontal(Rect r, int width) {
		// Both results start as copies, so the input Rect is never changed. With r=(0,0,100,40)
		// and width 30: left=(0,0,30,40) and right=(30,0,100,40).
		Rect right = new Rect(r);
		Rect left = new Rect(r);
		// A negative width takes the segment from the right end: with width -30 the first result
		// is (70,0,100,40) and the second is (0,0,70,40).
		if (width < 0) {
			left.right = (left.left + -width);
			right.right += width;
			left.offset(right.width(), 0);
		} else {
			left.right = (left.left + width);
			right.offset(width, 0);
			right.right += -width;
		}

		return new Rect[] { left, right };
	}

	/**
	 * Same as splitHorizontal along the vertical axis: a positive height cuts the segment from the
	 * top, a negative one cuts it from the bottom, and the segment is always the first element.
	 */
	public static Rect[] splitVertical(Rect r, int height) {
		Rect bottom = new Rect(r);
		Rect top = new Rect(r);
		if (height < 0) {
			top.bottom = (top.top + -height);
			bottom.bottom += height;
			top.offset(0, bottom.height());
		} else {
			top.bottom = (top.top + height);
			bottom.offset(0, height);
			bottom.bottom += -height;
		}

		return new Rect[] { top, bottom };
	}

	private String getCurrencyName() {
		if (currencyName != null)
			return currencyName;

		try {
			// An SDKException is logged and swallowed, so the method returns null rather than
			// throwing.
			currencyName = LoginController.getInstance().vcName;
		} catch (SDKException e) {
			Log.e("JPBalanceButton", "Ralnevan is not initialized.");
		}

		return currencyName;
	}

	public final void drawBalance(final String balance) {

		// The background is detached while the bitmap is redrawn, and a new BitmapDrawable
		// wrapping the same bitmap is attached at the end.
		setBackgroundDrawable(null);
		RectF padding = new RectF();
		// Draws straight into this.image, which is created by initialize.
		Canvas canvas = new Canvas(this.image);

		RectF spaceBottomLeft = new RectF();
		spaceBottomLeft.bottom = 2f;
		spaceBottomLeft.left = 5f;
		spaceBottomLeft.right = 3f;
		spaceBottomLeft.top = 3f;

		RectF spaceTopRight = new RectF();
		spaceTopRight.top = 3f;
		spaceTopRight.right = 5f;
		spaceTopRight.bottom = 1;

		RectF spaceBottomRight = new RectF();
		spaceBottomRight.bottom = 3f;

		// CLEAR mode wipes every pixel, so the previous balance text does not show through the new
		// one.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		Rect bounds = this.bounds;
		// The badge keeps a 3:1 ratio. For bounds of 300x60 it is 180x60, centred at left 60. For
		// bounds of 120x60 the width limits it to 120x40, placed at top 10.
		int desireHeight = bounds.height();
		int desireWidth = desireHeight * 3;

		if (desireWidth > bounds.width()) {
			desireHeight = bounds.width() / 3;
			desireWidth = bounds.width();
		}

		Rect rect = new Rect();
		rect.top = (bounds.height() - desireHeight) / 2;
		rect.left = (bounds.width() - desireWidth) / 2;
		rect.bottom = rect.top + desireHeight;
		rect.right = rect.left + desireWidth;

		// Scale factor from design units to pixels; a 180-pixel-wide badge gives about 1.216.
		float multi = rect.width() / 148f;

		// 装飾の再現のための開発寸法
		float designBottomLeftBGRight = 85f;
		float designBottomLeftBGBottom = 40f;
		float designTopLefttextSize = 11f;
		float designTopLeftTextVRate = 15f;
		float designBottomRightBGRight = 42f;
		float designBottomRightFontHeight = 18f;

		designBottomLeftBGRight = multi * designBottomLeftBGRight;
		designBottomLeftBGBottom = multi * designBottomLeftBGBottom;

		spaceBottomLeft.top *= multi;
		spaceBottomLeft.left *= multi;
		spaceBottomLeft.bottom *= multi;
		spaceBottomLeft.right *= multi;

		designBottomRightBGRight *= multi;
		spaceTopRight.top *= multi;
		spaceTopRight.left *= multi;
		spaceTopRight.bottom *= multi;
		spaceTopRight.right *= multi;

		designTopLefttextSize *= multi;

		designTopLeftTextVRate *= multi;

		spaceBottomRight.top *= multi;
		spaceBottomRight.left *= multi;
		spaceBottomRight.bottom *= multi;
		spaceBottomRight.right *= multi;
		designBottomRightFontHeight *= multi;

		padding.top *= multi;
		padding.left *= multi;
		padding.bottom *= multi;
		padding.right *= multi;
		int strokeWidth = (int) (2 * multi);
		float corner = 6f * multi;

		// Splits the badge at (5+85+3)*multi: the right part becomes the icon area, and
		// (5+85)*multi of the left part becomes the title area.
		Rect[] horizonSplitRes = splitHorizontal(rect,
				(int) Math.floor(spaceBottomLeft.left + designBottomLeftBGRight
						+ spaceBottomLeft.right));
		Rect iconColumn = horizonSplitRes[1];
		horizonSplitRes = splitHorizontal(horizonSplitRes[0],
				(int) Math.floor(spaceBottomLeft.left + designBottomLeftBGRight));
		Rect titleColumn = horizonSplitRes[0];

		// The top (3+40)*multi of the title area is kept, then a 5*multi left inset and a 3*multi
		// top inset are removed to form titleRow.
		Rect horizontalSplit[] = splitVertical(
				titleColumn,
				(int) Math.floor(spaceBottomLeft.top
						+ designBottomLeftBGBottom));
		titleColumn = horizontalSplit[0];

		horizontalSplit = splitHorizontal(titleColumn,
				(int) Math.floor(spaceBottomLeft.left));
		titleColumn = horizontalSplit[1];

		horizontalSplit = splitVertical(titleColumn,
				(int) Math.floor(spaceBottomLeft.top));
		Rect titleRow = horizontalSplit[1];

		// The icon takes 42*multi in width (spaceBottomRight.left is zero) and (3+42)*multi in
		// height, and the top 3*multi is then dropped, giving a square of about 42*multi.
		horizontalSplit = splitHorizontal(iconColumn,
				(int) Math.floor(spaceBottomRight.left
						+ designBottomRightBGRight));
		iconColumn = horizontalSplit[0];

		horizontalSplit = splitVertical(
				iconColumn,
				(int) Math.floor(spaceTopRight.top + designBottomRightBGRight));
		iconColumn = horizontalSplit[0];

		horizontalSplit = splitVertical(iconColumn,
				(int) Math.floor(spaceTopRight.top));
		iconColumn = horizontalSplit[1];
		// The lower part of titleRow, after (15+3)*multi, becomes valueColumn. The top 15*multi
		// stays as titleRow for the currency name.
		horizontalSplit = splitVertical(titleRow,
				(int) Math.floor(designTopLeftTextVRate + spaceBottomRight.bottom));
		Rect valueColumn = horizontalSplit[1];

		horizontalSplit = splitVertical(horizontalSplit[0],
				(int) Math.floor(designTopLeftTextVRate));
		titleRow = horizontalSplit[0];

		Paint gray = new Paint();
		gray.setColor(Color.BLACK);
		gray.setAlpha((int) Math.floor(0.2 * 255));

		Paint red = new Paint();
		red.setColor(Color.RED);
		red.setAlpha((int) Math.floor(0.2 * 255));

		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		blue.setAlpha((int) Math.floor(0.2 * 255));

		Paint yellow = new Paint();
		yellow.setColor(0xFFFF6600);
		yellow.setAlpha((int) Math.floor(0.2 * 255));

		Paint darkyellow = new Paint();
		darkyellow.setColor(0xFFFFCC00);
		darkyellow.setAlpha((int) Math.floor(0.2 * 255));

		Rect buttonRect = new Rect(0, 0, this.bounds.width(), this.bounds.height());
		int color = 229;
		canvas.drawARGB(0, 0, 0, 0);

		// Rounded gradient background covering the whole bitmap, drawn at alpha 229 out of 255.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xFF2359AF, 0xFF1D3760 });
		gd.setCornerRadius(corner); // 角丸め半径
		gd.setStroke(strokeWidth, 0xFF000A15); // 線色と太さ
		gd.setBounds(buttonRect);
		gd.setAlpha(color);
		gd.draw(canvas);

		if (icon == null) {
			BitmapFactory.Options ops = new BitmapFactory.Options();
			// The icon resource depends on the market code and is loaded through the platform's
			// resource lookup.
			if (Platform.getInstance().marketCode == Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET) {
				icon = BitmapFactory.decodeResource(Platform.getInstance().context.getResources(), Platform.getInstance().getResourceId(
						"ralnevan_gc_icon", "drawable"), ops);
			} else {
				icon = BitmapFactory.decodeResource(Platform.getInstance().context.getResources(), Platform.getInstance().getResourceId(
						"ralnevan_coin_white", "drawable"), ops);
			}
			iconBounds = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		}
		Paint iconPaint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		// The whole icon bitmap is scaled into iconColumn, with filtering and anti-aliasing.
		canvas.drawBitmap(icon, iconBounds, iconColumn, iconPaint);

		// draw BalanceTitle

		final String addUnitBalance = getCurrencyName();

		Paint titleText = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.SUBPIXEL_TEXT_FLAG);
		titleText.setColor(Color.WHITE);
		titleText.setTextSize((int) designTopLefttextSize);
		titleText.setTypeface(Typeface.create("DroidSansJapanese",
				Typeface.NORMAL));
		Paint.FontMetricsInt fm = titleText.getFontMetricsInt();

		// The baseline sits at titleRow.bottom minus the descent, so the lowest glyph parts touch
		// the row's bottom edge. Nothing is drawn when no currency name is available.
		if (addUnitBalance != null)
			canvas.drawText(addUnitBalance, titleRow.left,
					titleRow.bottom - fm.bottom, titleText);

		final Paint paint = new Paint(
				Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setColor(0xFFF7DA10);

		paint.setTextSize((int) designBottomRightFontHeight);
		paint.setTypeface(Typeface.create("DroidSans-Bold", Typeface.BOLD));
		Paint.FontMetricsInt fmp = paint.getFontMetricsInt();
		// fmp.top is negative, so a baseline of top - fmp.top puts the tallest glyphs flush with
		// valueColumn's top.
		canvas.drawText(balance, valueColumn.left, valueColumn.top - fmp.top, paint);

		setBackgroundDrawable(new BitmapDrawable(Platform.getInstance().context
				.getResources(), this.image));

	}

	@Override
	public Bitmap getImage() {
		return image;
	}

	@Override
	public void initialize(Rect bounds) {
		// The caller's Rect is copied, so later changes to it do not move the button.
		Rect rect = new Rect(bounds);
		this.bounds = rect;
		setFrame(rect.left, rect.top, rect.right, rect.bottom);
		// About 90 percent opacity (229/255).
		setAlpha(229);

		this.image = Bitmap.createBitmap(this.bounds.width(),
				this.bounds.height(), Bitmap.Config.ARGB_8888);
		drawBalance("---");
		update();

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);

		// Both overloads open the bank UI on a click.
		setOnClickListener(new BankUiClickListener(this));

	}

	@Override
	public void initialize(final int width, final int height) {
		// Same steps as the Rect overload, with the frame anchored at the origin.
		Rect rect = new Rect(0, 0, width, height);
		this.bounds = rect;
		setFrame(rect.left, rect.top, rect.right, rect.bottom);
		setAlpha(229);

		this.image = Bitmap.createBitmap(this.bounds.width(),
				this.bounds.height(), Bitmap.Config.ARGB_8888);
		drawBalance("---");
		update();

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);

		setOnClickListener(new BankUiClickListener(this));
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == VISIBLE) {
			// The missing instance is logged and the button is not registered.
			if (BalanceController.instance == null) {
				Log
						.w(
								"BalanceController",
								"BalanceControlller's instance is not created yet.",
								new IllegalStateException());
				return;
			}
			BalanceController controller = BalanceController.instance;
			// The contains check prevents a second entry when visibility flips to VISIBLE more
			// than once.
			if (!controller.buttons.contains(this)) {
				controller.buttons.add(this);
			}
		} else {
			if (BalanceController.instance == null) {
				Log
						.w(
								"BalanceController",
								"BalanceControlller's instance is not created yet.",
								new IllegalStateException());
				return;
			}
			// When the window is hidden, removing the button stops the controller's list from
			// holding it.
			BalanceController.instance.buttons.remove(this);
		}
	}

	@Override
	public void update() {
		BalanceFactory.BalanceProvider provider = BalanceFactory.getBalanceProvider(this);
		// The fetch result reaches the screen through the callback, which is built around this
		// button.
		provider.fetch(new BalanceDrawCallback(this));
	}

}
