/*
 * Plays the frames of a GifDecoder: a FrameAnimator runs through Scheduler, posts each frame as a
 * FrameUpdater and sleeps for that frame's delay. Detaching or hiding the view stops the animator,
 * and showing it again calls setDecoder, which resumes from the saved currentFrame.
 */
package com.amoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

final class GifView extends ImageView
{
	private int				currentFrame;
	private FrameAnimator	animator;

	private GifDecoder		decoder;

	private final void stopAnimation()
	{
		if (animator != null)
		{
			animator.stop();
		}
	}

	public GifView(Context context)
	{
		super(context);
	}

	@Override
	protected final void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		stopAnimation();
	}

	@Override
	protected final void onVisibilityChanged(View changedView, int visibility)
	{
		try
		{
			super.onVisibilityChanged(changedView, visibility);
			if (this.isShown())
			{
				setDecoder(decoder);
			}
			else
			{
				stopAnimation();
			}
		}
		catch (Exception e)
		{
			Logger.w("GifView", e);
		}
	}

	public final void setDecoder(GifDecoder d)
	{
		if (d != null)
		{
			// Only a different decoder resets playback to frame 0, so passing the same decoder
			// resumes where it stopped.
			if (!d.equals(decoder))
			{
				decoder = d;
				currentFrame = 0;
			}

			// The old animator must stop first, or two loops would post frames to the same view.
			stopAnimation();

			if (decoder.status == GifDecoder.STATUS_OK)
			{
				animator = new FrameAnimator();
				
				Scheduler.execute(animator);
			}
		}
	}

	final class FrameAnimator implements Runnable
	{
		boolean	stopped;

		final GifView gifView = GifView.this;

		private synchronized boolean isStopped()
		{
			return stopped;
		}

		final synchronized void stop()
		{
			stopped = true;
		}

		@Override
		public final void run()
		{
			if (isStopped())
			{
				return;
			}
			int count = 0;

			final GifDecoder d = decoder;
			final int n = d.frameCount;
			final int loopNum = d.loopCount;

			do
			{
				for (int i = currentFrame; i < n; i++)
				{
					final Bitmap bitmap = d.getFrame(i);
					int time = -1;

					if (i >= 0 && i < d.frameCount)
					{
						time = d.frames.get(i).delay;
					}

					post(new FrameUpdater(this, bitmap));

					try
					{
						Thread.sleep(time);
					}
					catch (InterruptedException e)
					{
						Logger.d("GifView", "GifView interrupted");
					}

					if (isStopped())
					{
						// The index is saved so the next run restarts at this frame.
						currentFrame = i;

						return;
					}
				}

				currentFrame = 0;
				// With loopCount 0, count never grows and playback repeats until stopped; with
				// loopCount 1, passes run at count 0 and 1, giving two passes.
				if (loopNum != 0)
				{
					count++;
				}
			}
			while (!isStopped() && count <= loopNum);
		}
	}
}
