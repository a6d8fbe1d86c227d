/*
 * Runs on the view's thread via post and shows one decoded frame on the animator's GifView,
 * ignoring null or recycled bitmaps.
 */
package com.amoad;

import android.graphics.Bitmap;

final class FrameUpdater implements Runnable
{
	final GifView.FrameAnimator animator;

	final Bitmap bitmap;

	FrameUpdater(GifView.FrameAnimator animator, Bitmap bitmap)
	{
		this.animator = animator;
		this.bitmap = bitmap;
	}

	@Override
	public final void run()
	{
		if(bitmap!=null && !bitmap.isRecycled())
		{
			animator.gifView.setImageBitmap(bitmap);
		}
	}
}
