/*
 * Lays out an ad banner with a two-line title, an icon on the left and an "Ads by AMoAd" label in
 * the bottom-right corner. Sizes, margins and text sizes all grow in proportion to the actual
 * width divided by referenceWidth, so referenceWidth must be set before layout runs.
 */
package com.amoad;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class AdBannerLayout extends RelativeLayout
{
	int[] startColors = { 0x80000000, 0x00000000};

	int[] endColors = { 0x80FFFFFF, 0x00FFFFFF};

	/**
	 * 广告标题
	 */
	TextView titleView;

	/**
	 * 广告图标
	 */
	ImageView iconView;

	/**
	 * powered by
	 */
	TextView poweredByView;

	int referenceWidth;

	int referenceHeight;

	AdBannerLayout(Context context)
	{
		super(context);

		titleView = new TextView(context);
		titleView.setMinLines(2);
		titleView.setMaxLines(2);
		addView(titleView);

		iconView = new ImageView(context);
		iconView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
		iconView.setAdjustViewBounds(true);
		addView(iconView);

		poweredByView = new TextView(context);
		poweredByView.setText("Ads by AMoAd");
		addView(poweredByView);
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b)
	{
		final int width = r - l;
		// For example, width 640 with referenceWidth 320 gives scale 2, so the icon is 76px and
		// the margin is 12px.
		final float scale = (float)width/referenceWidth;

		final int iconSize = (int)(38f * scale); // 38px
		final int margin = (int)(6f * scale); // 6px

		iconView.layout(margin, margin, margin + iconSize, margin + iconSize);

		final int measuredWidth = getMeasuredWidth();
		final int measuredHeight = getMeasuredHeight();
		// The width left for text is the width minus the icon and three margins: left of the icon,
		// between the icon and the text, and on the right.
		final int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width - iconSize - margin * 3, MeasureSpec.AT_MOST);
		final int heightMeasureSpec = MeasureSpec.makeMeasureSpec(b - t - margin * 2, MeasureSpec.AT_MOST);

		poweredByView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 8f*scale);
		poweredByView.measure(widthMeasureSpec, heightMeasureSpec);
		// Anchored to this layout's measured size, so the label sits flush at the bottom, inset by
		// one margin from the right edge.
		poweredByView.layout(measuredWidth - poweredByView.getMeasuredWidth() - margin,
							 measuredHeight - poweredByView.getMeasuredHeight(),
							 measuredWidth - margin,
							 measuredHeight);

		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f*scale);
		titleView.measure(widthMeasureSpec, heightMeasureSpec);
		// The title starts one margin to the right of the icon and shares the icon's top edge.
		titleView.layout(margin * 2 + iconSize,
						 margin,
						 titleView.getMeasuredWidth() + margin * 2 + iconSize,
						 titleView.getMeasuredHeight() + margin);
	}
}
