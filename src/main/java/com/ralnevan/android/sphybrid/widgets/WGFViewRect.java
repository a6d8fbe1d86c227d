/*
 * Holds a mutable integer rectangle (left, top, width, height) and edits it in place: insetting
 * it, cutting slices off an edge, and scaling it from design coordinates to the screen or to an
 * autofit frame. The mutators return this so calls can be chained, and the result can become
 * absolute-layout params.
 */
package com.ralnevan.android.sphybrid.widgets;

import com.ralnevan.android.sphybrid.utils.ScreenUtils;

import jp.obtarel.dot.Dot;
import jp.obtarel.dot.DotBootController;

/**
 * 
 * A range and frame
 * 
 */
public class WGFViewRect implements Cloneable {
	public int left = 0;
	public int top = 0;
	public int width = 0;
	public int height = 0;

	public WGFViewRect() {
	}

	public WGFViewRect(int l, int t, int w, int h) {
		left = l;
		top = t;
		width = w;
		height = h;
	}

	public WGFViewRect(float l, float t, float w, float h) {
		left = (int) l;
		top = (int) t;
		width = (int) w;
		height = (int) h;
	}

	@Override
	public WGFViewRect clone() {
		WGFViewRect clone;
		try {
			clone = (WGFViewRect) super.clone();
		} catch (CloneNotSupportedException e) {
			clone = null;
			e.printStackTrace();
		}
		clone.setFrame(left, top, width, height);
		return clone;
	}

	public void setFrame(int l, int t, int w, int h) {
		left = l;
		top = t;
		width = w;
		height = h;
	}

	public Float[] getRectWithFloatArray() {
		Float[] rect = { (float) left, (float) top, (float) width,
				(float) height };
		return rect;
	}

	/**
	 * Arguments run top, right, bottom, left, and fractional results are truncated. With height
	 * 100, t 2.5 and b 2.5 the height becomes 95.
	 */
	public WGFViewRect inset(float t, float r, float b, float l) {
		top += t;
		height = (int) (height - (t + b));
		left = (int) (left + l);
		width = (int) (width - (l + r));
		return this;
	}

	/**
	 * Cuts a strip off this rectangle and returns it, and this rectangle keeps the rest. With top
	 * 0 and height 100, 30 returns top 0, height 30 and leaves top 30, height 70. A value of -30
	 * takes the strip from the bottom: it returns top 70, height 30 and leaves height 70.
	 */
	public WGFViewRect sliceVertical(int _height) {
		WGFViewRect frame = this.clone();
		if (_height < 0) {
			frame.height = -_height;
			height = height + _height;
			frame.top = top + height;
			return frame;
		} else {
			frame.height = _height;
			top = top + _height;
			height = height - _height;
			return frame;
		}
	}

	public WGFAbsoluteLayout.LayoutParams getLayoutParams() {
		WGFAbsoluteLayout.LayoutParams layoutParams = new WGFAbsoluteLayout.LayoutParams(left, top, width, height);
		return layoutParams;
	}
	
	/**
	 * Works like sliceVertical along the x axis; a negative width cuts from the right edge.
	 */
	public WGFViewRect sliceHorizontal(int _width) {
		WGFViewRect frame = this.clone();
		if (_width < 0) {
			frame.width = -_width;
			width = width + _width;
			frame.left = left + width;
			return frame;
		} else {
			frame.width = _width;
			left = left + _width;
			width = width - _width;
			return frame;
		}
	}

	public WGFViewRect convertWVGAtoScreenSize() {
		final int realWidth = ScreenUtils.getScreenWidth();
		final int realHeight = ScreenUtils.getScreenHeight();
		
		// Input is in a 480x800 design space. On a 720x1280 screen the ratios are 1.5 and 1.6, so
		// left 100 becomes 150 and top 100 becomes 160, each floored.
		final float wRatio = (float)realWidth/480.0f;
		final float hRatio = (float)realHeight/800.0f;
		
		left = (int) Math.floor(left*wRatio);
		top = (int) Math.floor(top*hRatio);
		width = (int) Math.floor(width*wRatio);
		height = (int) Math.floor(height*hRatio);
		return this;
	}
	
	public WGFViewRect convertDOTtoScreenSize() {
		Dot.AutofitFrame af = DotBootController.getAutofitFrame();
		final int selfWidth = af.viewRect.width;
		final int selfHeight = af.viewRect.height;
		
		final float wRatio = (float) selfWidth / ScreenUtils.getAspectRatio().designWidth ;
		final float hRatio = (float) selfHeight / ScreenUtils.getAspectRatio().designHeight ;
		
		left = (int)Math.floor(left*wRatio);
		// The scaled top is always shifted by the frame's top. The frame's left offset is added
		// only when the screen has left padding.
		if (ScreenUtils.hasLeftPadding()) {
			left += af.viewRect.left;
		}
		top = (int)Math.floor(top*hRatio) + af.viewRect.top;
		width = (int)Math.floor(width*wRatio);
		height = (int)Math.floor(height*hRatio);
		return this;
	}
	
	@Override
	public String toString() {
		return "WGFViewRect (" + left + "," + top + "-" + width + "," + height + ")";
	}

}
