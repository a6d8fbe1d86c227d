/*
 * Large inverse-style circular progress bar with a two-colour, top-to-bottom gradient background,
 * corners rounded by 4 pixels and 2 pixels of padding on each side; applyBackground sets any
 * gradient as the view's background.
 */
package webview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ProgressBar;

public final class LoadingSpinner extends ProgressBar {
  public LoadingSpinner(Context mContext) {
    super(mContext, null, android.R.attr.progressBarStyleLargeInverse);
    GradientDrawable bg = new GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM,
        new int[] { 0x66666666, 0x66999999 });
    bg.setCornerRadius(4.0f);
    setPadding(2, 2, 2, 2);
    applyBackground(bg);
  }

  public final void applyBackground(GradientDrawable gradientDrawable) {
    setBackground(gradientDrawable);
  }
}
