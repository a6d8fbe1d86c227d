/*
 * Tracks ad exposure through a weak reference to the ad view, which is tagged with the ad's tag
 * under key Integer.MAX_VALUE. getExposure returns 0 when the view is gone or re-tagged, 1 when it
 * is hidden, 2 when it is shown but its top-left corner is outside the window's visible frame, and
 * 3 when that corner is inside.
 */
package com.amoad;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 广告视图追踪类，用于追踪视图的曝光统计
 */
final class ViewTracker
{
	/**
	 * 广告视图
	 */
	final WeakReference<View> viewRef;

	/**
	 * 广告的唯一标识
	 */
	final String tag;

	/**
	 * 广告印象监听器
	 */
	final AdTracker.ImpressionListener listener;

	/**
	 * 构造器
	 * 
	 * @param view
	 *            广告关键View
	 * @param tag
	 *            广告标识
	 * @param listener
	 *            曝光监听器
	 */
	ViewTracker(View view, String tag, AdTracker.ImpressionListener listener)
	{
		if (view != null)
		{
			view.setTag(Integer.MAX_VALUE, tag);
		}
		this.viewRef = new WeakReference<View>(view);
		this.tag = tag;
		this.listener = listener;
	}

	/**
	 * 获取广告View的曝光状态。<br/>
	 * 1，如果View为空或者标识不合法，则曝光状态为0；<br/>
	 * 2，如果View是看不见的，则曝光状态为1；<br/>
	 * 3，如果View看得见，但是没有显示在屏幕中，则曝光状态为2；<br/>
	 * 4，如果View看得见，并且显示在屏幕中，则曝光状态为3；<br/>
	 * 
	 * @return 曝光状态
	 */
	final int getExposure()
	{
		try
		{
			View view = viewRef.get();
			if(view==null || !isTagValid())
			{
				return 0;
			}
			
			if (!view.isShown())
			{
				return 1;
			}

			view = viewRef.get();

			boolean result = false;
			if (view != null)
			{
				final int[] location = new int[2];
				view.getLocationInWindow(location);

				// 此处只是取到了View显示的区域，而不一定真正显示在屏幕上。
				final Rect r = new Rect();
				view.getWindowVisibleDisplayFrame(r);
				// Only the view's top-left corner is tested, so a view partly in the frame can
				// still return 2.
				result = r.contains(location[0], location[1]);
			}

			return result ? 3 : 2;
		}
		catch (Exception e)
		{
			// Failures, such as a view whose tag under this key is null, count as no exposure.
			return 0;
		}
	}

	/**
	 * 标识是否合法
	 */
	final boolean isTagValid()
	{
		View view = viewRef.get();

		if (view != null)
		{
			String p1 = view.getTag(Integer.MAX_VALUE).toString();
			// Another tracker tagging the same view later makes this tracker invalid.
			return TextUtils.equals(p1, tag);
		}

		// Once the view has been collected, validity depends only on whether a listener was given.
		return listener!=null;
	}
}
