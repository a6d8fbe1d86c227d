/*
 * TextView that draws its text twice: first as a white stroked outline, then normally on top of
 * it. The outline paint takes its settings from the view's paint at construction, then switches to
 * a 4-pixel anti-aliased stroke.
 */
package com.elvovia.ad.internal.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import android.widget.TextView;

public final class OutlineTextView extends TextView {
    public final Paint outlinePaint;

    public OutlineTextView(Context context) {
        super(context);
        outlinePaint = new Paint(getPaint());
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStrokeWidth(4f);
        outlinePaint.setColor(0xffffffff);
        outlinePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Centers the outline horizontally: a 200-pixel view with 120-pixel text gives x = 40; y
        // uses the view's baseline.
        float x = (getWidth() - outlinePaint.measureText(getText().toString())) / 2;
        float y = getBaseline();
        canvas.drawText(getText().toString(), x, y, outlinePaint);
        // The normal fill is drawn after the stroke, so it covers the stroke's inner half and
        // leaves the outline visible around each glyph.
        super.onDraw(canvas);
    }
}
