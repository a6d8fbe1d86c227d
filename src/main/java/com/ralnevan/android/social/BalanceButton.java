/*
 * Declares an abstract ImageButton whose subclasses must supply setup from either a rectangle or a
 * gravity and margin, a bitmap, and an update step; the constructors only forward to ImageButton.
 */
package com.ralnevan.android.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;

import android.widget.ImageButton;

public abstract class BalanceButton extends ImageButton {

    public BalanceButton(Context context) {
        super(context);
    }

    public BalanceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BalanceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The two initialize overloads give subclasses two separate ways to configure the button.
     */
    abstract public void initialize(Rect drawRect);

    abstract public void initialize(int gravity, int margin);

    abstract public Bitmap getImage();

    abstract public void update();
}
