/*
 * Base for translucent dialogs that show a web view inside a white-bordered box, centred over a
 * dimmed backdrop, with a close button on its corner and a loading spinner in the middle. The
 * theme is chosen at construction to match whether the owning activity's window is fullscreen.
 * onStart clears the dialog window's fullscreen flag and onStop puts it back, and the two share
 * the restoreFullscreen field. Subclasses call layoutWebView once to build the view tree;
 * LoginDialog does this from onCreate. After that, setCancelable keeps the close button, outside
 * taps and the cancelable field in step. show rejects a context that is not an activity and
 * cancels the dialog instead of showing it over a finishing activity.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;


import com.ralnevan.android.jp.widget.JPUIWebView;

import webview.LoadingSpinner;

public abstract class BaseDialog extends Dialog {

    /** The default small and large sizes in dp.*/
    public static final float[] smallSizes = {280.0f, 440.0f};
    /**
     * layoutWebView uses index 0 of each pair as the width and index 1 as the height when the
     * window is taller than wide, and swaps them otherwise.
     */
    public static final float[] largeSizes = {560.0f, 880.0f};

    /**
     * Created by layoutWebView and null until then, like rootLayout.
     */
    public RelativeLayout contentLayout;
    public RelativeLayout rootLayout;
    /**
     * Holds the last value given to setCancelable; CancelOnClickListener reads it to decide
     * whether a tap on the backdrop cancels.
     */
    public boolean cancelable = false;
    /**
     * Set in onStart only when it cleared the fullscreen flag, so onStop re-adds only what was
     * removed.
     */
    public boolean restoreFullscreen = false;

    /** Defined for the sole purpose of using it to render the ralnevan themed close button.*/
    public final int closeIconResId;

    /** The close button image.*/
    public ImageButton closeButton;
    /**
     * Starts invisible; layoutWebView adds it to the content layout.
     */
    public final LoadingSpinner loadingIndicator;

    /**
     * Creates the dialog with a translucent theme that matches the fullscreen state of the context's window.
     */
    public BaseDialog(Context context) {
        // The theme has to be worked out by a static method, because it is an argument to the
        // superclass constructor.
        super(context, getDialogTheme(context));
        // The drawable is looked up by name at run time, and getIdentifier returns 0 when it does
        // not exist.
        closeIconResId = context.getResources().getIdentifier("ralnevan_close_circle", "drawable", context.getPackageName());

        loadingIndicator = new LoadingSpinner(context);
        loadingIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the fullscreen translucent theme when the context is not an Activity, when the
     * activity has no window, or when its window has FLAG_FULLSCREEN set; otherwise it returns the
     * translucent theme without fullscreen.
     */
    public static int getDialogTheme(Context context) {
        Activity activity;
        try {
            activity = (Activity) context;
        } catch (ClassCastException e) {
            Log.e("JPBaseDialog", "Received context is not a activity.", e);
            return android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
        }
        Window parentWindow = activity.getWindow();
        if (parentWindow == null) {
            Log.w("JPBaseDialog", "Parent activity is not visible.");
            return android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
        } else {
            return (parentWindow.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0 ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen : android.R.style.Theme_Translucent_NoTitleBar;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        Window window = this.getWindow();
        if (window != null) {
            // Records whether the flag was set before clearing it, so that onStop restores it only
            // in that case.
            this.restoreFullscreen = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            if (this.restoreFullscreen) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        Window window = this.getWindow();
        if (window != null && this.restoreFullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Resetting the field stops a second onStop from adding the flag again.
            this.restoreFullscreen = false;
        }
    }

    @Override
    public final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        // The close button only exists after layoutWebView; a call before that just stores the
        // value, and LoginDialog applies it again once the layout is built.
        if (this.closeButton != null) {
            if (this.cancelable) {
                this.closeButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                this.closeButton.setVisibility(View.INVISIBLE);
            }
        }
        this.setCanceledOnTouchOutside(cancelable);
        super.setCancelable(cancelable);
    }

    @Override
    public final void show() {
        // The dialog's context is unwrapped one level to reach the activity that was given to the
        // constructor.
        Context context = ((ContextWrapper) this.getContext()).getBaseContext();

        if (!(context instanceof Activity)) {
            throw new IllegalStateException("Context type is not Activity");
        } else if (!((Activity) context).isFinishing()) {
            super.show();
        } else {
            // Cancelling instead of showing means no window is added for an activity that is
            // finishing, and any cancel listener still runs.
            this.cancel();
        }
    }

    /**
     * Layout the content view with a white border and put the WebView, the close button and the
     * loading indicator into it
     */
    public final void layoutWebView(JPUIWebView webView, float[] sizes) {
        float density;
        int width;
        int height;
        // The window size in pixels and the density come from WindowMetrics, minus the system bar
        // insets, on API 30 and later, and from the default display's metrics before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = getWindow().getWindowManager().getCurrentWindowMetrics();

            Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars());
            Configuration config = getContext().getResources().getConfiguration();
            int statusAndNavigationBarsHeight = insets.top + insets.bottom;
            int statusAndNavigationBarsWidth = insets.right + insets.left;

            // densityDpi / 160 gives the same scale as DisplayMetrics.density; for example 480 dpi
            // gives 3.0.
            density = config.densityDpi / 160f;

            width = metrics.getBounds().width() - statusAndNavigationBarsWidth;
            height = metrics.getBounds().height() - statusAndNavigationBarsHeight;
        } else {
            Display display = this.getWindow().getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            density = dm.density;
            width = dm.widthPixels;
            height = dm.heightPixels;
        }

        float contentWidth;
        float contentHeight;
        // A window taller than wide counts as portrait and takes sizes[0] as its width. With
        // smallSizes, a 1080×1920 window gets a box of 280 × 440 dp and a 1920×1080 window gets
        // 440 × 280 dp.
        if (width < height) {
            contentWidth = sizes[0];
            contentHeight = sizes[1];
        } else {
            contentWidth = sizes[1];
            contentHeight = sizes[0];
        }

        // Only positive sizes are scaled; a zero or negative entry goes into the layout params
        // unchanged.
        if (contentWidth > 0) {
            // converting dp (device independent pixels) to px (pixels)
            contentWidth = contentWidth * density + 0.5f + 4.0f;
        }
        if (contentHeight > 0) {
            // Worked example: 280 dp at density 3.0 gives 280 × 3 + 0.5 + 4 = 844.5, which the int
            // cast truncates to 844 px. The 0.5 rounds the value and the extra 4 px make room for
            // the 2 px margin on each side of the web view.
            contentHeight = contentHeight * density + 0.5f + 4.0f;
        }

        contentLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams((int) contentWidth, (int) contentHeight);
        contentLayout.setLayoutParams(contentLayoutParams);
        // A solid white fill with a 2 px white stroke and 4 px rounded corners makes the border
        // that shows through the web view's 2 px margins.
        GradientDrawable backgroundForBorder = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.WHITE, Color.WHITE});
        backgroundForBorder.setCornerRadius(4.0f);
        backgroundForBorder.setStroke(2, Color.WHITE);
        contentLayout.setBackground(backgroundForBorder);
        // in order to link the close button with the content view
        int contentLayoutId = 1;
        // The close button's layout rules refer to this id, so it only has to be unique within the
        // root layout.
        contentLayout.setId(contentLayoutId);
        rootLayout = new RelativeLayout(getContext());
        rootLayout.setGravity(Gravity.CENTER);
        // A semi-opaque black backdrop; a tap on it goes to CancelOnClickListener, which cancels
        // only when cancelable is set.
        rootLayout.setBackgroundColor(0x99000000);
        rootLayout.addView(contentLayout);
        rootLayout.setOnClickListener(new CancelOnClickListener(this));

        // Pads the root by the system bar and cutout insets only on API 30 and later; returning
        // consumed insets stops children getting insets.
        rootLayout.setOnApplyWindowInsetsListener((view, windowInsets) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Insets platformInsets = windowInsets
                        .getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                view.setPadding(platformInsets.left, platformInsets.top, platformInsets.right, platformInsets.bottom);
            }
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? WindowInsets.CONSUMED : windowInsets.consumeSystemWindowInsets();
        });
        // -1 is MATCH_PARENT on both axes, so the backdrop covers the whole dialog window.
        this.addContentView(rootLayout, new RelativeLayout.LayoutParams(-1, -1));

        this.closeButton = new ImageButton(getContext());

        closeButton.setImageResource(closeIconResId);
        closeButton.setAdjustViewBounds(true);
        final int buttonSize = 70;
        // dpToPx turns 70 into 140 px at density 3.0 (70 × 3 / 1.5), which caps the size of the
        // icon.
        closeButton.setMaxHeight(dpToPx(buttonSize));
        closeButton.setMaxWidth(dpToPx(buttonSize));
        closeButton.setScaleType(ScaleType.FIT_CENTER);
        // Resource 0 removes the button's default background, so only the icon shows.
        closeButton.setBackgroundResource(0);
        // The close button cancels every time it is clicked; only its visibility, set by
        // setCancelable, controls whether it can be used.
        closeButton.setOnClickListener(new DialogCancelClickListener(this));

        // -2 is WRAP_CONTENT in both directions.
        RelativeLayout.LayoutParams closeButtonParameters = new RelativeLayout.LayoutParams(-2, -2);
        // Rules 7 and 6 anchor the button to the content layout through its id, and the negative
        // top and right margins below move it up and outward from that anchor.
        closeButtonParameters.addRule(7, contentLayout.getId());
        closeButtonParameters.addRule(6, contentLayout.getId());
        final int buttonOffset = -30;
        // At density 3.0, dpToPx turns -30 into -60 px.
        closeButtonParameters.setMargins(0, dpToPx(buttonOffset), dpToPx(buttonOffset), 0);
        rootLayout.addView(this.closeButton, closeButtonParameters);

        ViewGroup.MarginLayoutParams webLayoutParameters =
                new RelativeLayout.LayoutParams(-1, -1);

        // make some room around WebView for the border
        webLayoutParameters.setMargins(2, 2, 2, 2);
        webView.setLayoutParams(webLayoutParameters);
        contentLayout.addView(webView);

        // 40 dp converted with the window density and truncated, for example 120 px at density
        // 3.0.
        int loaderWidth = (int) (density * 40f);
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(loaderWidth,
                loaderWidth);
        indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        indicatorParams.addRule(RelativeLayout.CENTER_VERTICAL);
        loadingIndicator.setLayoutParams(indicatorParams);
        contentLayout.addView(loadingIndicator);
    }

    /**
     * Scales by density / 1.5 instead of density, so 1 dp equals 1 px only at density 1.5. At
     * density 2.0, 70 gives (int)(93.33) = 93 px and -30 gives -40 px; the cast truncates toward
     * zero.
     */
    public final int dpToPx(float dp) {
        float density;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Configuration config = getContext().getResources().getConfiguration();
            density = config.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        } else {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            density = displayMetrics.density;
        }
        return (int) ((double) dp * (density / 1.5F));
    }
}
