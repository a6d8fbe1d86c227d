/*
 * Hosts a web view in a dimmed dialog docked to the end and bottom of its owner activity, with a
 * close bar of fixed height above it. The constructor builds everything in a fixed order:
 * subclasses create the web view and its client through setupWebView, then the close bar is made,
 * the content layout is set, the window is configured and a spinner dialog is prepared.
 * positionWebView picks a docking style from orientation and device class and sizes the web view
 * and close bar from it. showWithUrl attaches both views, shows the dialog and starts the load,
 * and the back key walks web history before cancelling.
 */
package com.ralnevan.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralnevan.android.DialogParams;
import com.ralnevan.android.Platform;
import com.ralnevan.android.jp.widget.JPUIWebView;

import app.activity.LoadingDialog;
import app.dialog.TextRegistry;
import app.support.OrientationUtil;

import java.util.Objects;

public abstract class PartialViewDialog extends Dialog {

    /** Where the web view docks; each names the window animation style it slides in with. */
    public enum PresentationStyle {
        DrawerDockBottom80per("bottomDrawerDialogAnimationNoFade"),
        DrawerDockRightLowDef("switchBackDialogAnimationNoFade"),
        DrawerDockRightHighDef("switchBackDialogAnimationNoFade");

        /**
         * Name of a style resource that positionWebView looks up at runtime in the owner's
         * package.
         */
        private final String animations;

        PresentationStyle(String animations) {
            this.animations = animations;
        }

        public String getAnimations() {
            return animations;
        }
    }

    /**
     * Chooses the translucent web view theme, or its fullscreen variant when the parent window has
     * FLAG_FULLSCREEN set; a parent with no window gets the platform panel theme instead.
     */
    public static int getThemeId(Activity parentActivity) {
        if (parentActivity.getWindow() == null) {
            Log.w("PartialViewDialog", "Parent activity is not visible.");
            return android.R.style.Theme_Panel;
        }
        int flags = parentActivity.getWindow().getAttributes().flags;
        String theme = "WebView.Translucent";
        if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            theme = "WebView.Translucent.Fullscreen";
        }

        Resources resources = parentActivity.getResources();
        String packageName = parentActivity.getPackageName();
        // The style is resolved by name, so a missing style yields 0 from getIdentifier.
        return resources.getIdentifier(theme, "style", packageName);
    }

    public PresentationStyle presentationStyle = null;
    public PartialViewWebClient webClient = null;
    public JPUIWebView webView = null;
    public boolean backKeyEnabled = true;
    public final LoadingDialog loadingDialog;
    public int closeButtonSize;

    public LinearLayout closeButtonLayout = null;
    public final SoftKeyboardLayout contentLayout;
    public final int requestedFeature;

    /**
     * setupWebView runs before requestedFeature is assigned and before any subclass field
     * initializer or constructor body, so implementations must not read requestedFeature or
     * subclass state.
     */
    public PartialViewDialog(Activity owner, int requestedFeature) {
        super(owner, PartialViewDialog.getThemeId(owner));
        setOwnerActivity(owner);
        setCancelable(false);
        setBackKeyEnabled(true);
        setupWebView();
        this.requestedFeature = requestedFeature;
        createCloseButton();
        getWindow().setGravity(Gravity.END | Gravity.BOTTOM);
        // Window features must be requested before setContentView, which comes further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density;
        // From API 30 the density is computed as densityDpi / 160, so 480 dpi gives 3.0; older
        // versions read it from the owner's default display metrics.
        if (Build.VERSION.SDK_INT >= 30) {
          density = (float)getContext().getResources().getConfiguration().densityDpi / 160;
        } else {
           DisplayMetrics metrics = new DisplayMetrics();
           getOwnerActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
           density = metrics.density;
        }

        contentLayout = new SoftKeyboardLayout(this, owner, density);
        setContentView(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
            FrameLayout.LayoutParams.FILL_PARENT));
        configureWindow();

        loadingDialog = new LoadingDialog(owner);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(TextRegistry.getText("読み込み中\nしばらくお待ちください"));
        loadingDialog.setCancelable(false);

        contentLayout.setGravity(Gravity.END | Gravity.BOTTOM);
        // Clicks on the content layout itself go to CancelClickListener; the close bar installs
        // its own listener, so taps on the bar stop there.
        contentLayout.setOnClickListener(new CancelClickListener(this));
    }

    public abstract void setupWebView();

    /**
     * Builds the 40dp close button, for example 80px at density 2.0, inside a dark bar aligned to
     * the end; positionWebView reuses closeButtonSize to shrink the web view so both fit.
     */
    public final void createCloseButton() {
        int resourceId = getContext().getResources().getIdentifier("ralnevan_partialview_close", "drawable",
            getContext().getPackageName());
        
        ImageButton closeButton = new ImageButton(getContext());
        closeButtonSize = (int) (40 * getContext().getResources().getDisplayMetrics().density);
        closeButton.setImageResource(resourceId);
        closeButton.setClickable(true);
        closeButton.setOnClickListener(new CloseClickListener(this));
        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setAdjustViewBounds(true);
        closeButton.setMaxHeight(closeButtonSize);
        closeButton.setMaxWidth(closeButtonSize);
        closeButton.setBackgroundResource(0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        
        closeButtonLayout = new LinearLayout(getContext());
        // Any click listener makes the bar clickable, so taps on it are consumed here and never
        // reach contentLayout's listener.
        closeButtonLayout.setOnClickListener(new NoOpClickListener());
        closeButtonLayout.setGravity(Gravity.END);
        closeButtonLayout.addView(closeButton, layoutParams);
        closeButtonLayout.setBackgroundColor(0xff242424);
        closeButtonLayout.setPadding(0, 0, 0, 0);
    }

    public final void configureWindow() {
        int windowFlags = 0;
        if (getWindow() != null && getWindow().getAttributes() != null) {
          windowFlags = getWindow().getAttributes().flags;
        }
        // Keeps only the fullscreen bit of the current flags and adds dimming; because setFlags
        // gets the same value as its mask, it only turns these bits on and clears none.
        windowFlags &= LayoutParams.FLAG_FULLSCREEN;
        windowFlags |= LayoutParams.FLAG_DIM_BEHIND;

        getWindow().setFlags(windowFlags, windowFlags);
        getWindow().getAttributes().dimAmount = 0.60f;
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (Platform.isMenuKeyEvent(event)) {
            return true;
        }

        // Back is handled on key-up only, and only while enabled and with a web view: it steps
        // back through history, or cancels once there is no history left.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backKeyEnabled
            && webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                cancel();
            }
            return true;
        }

        // Otherwise Dialog's default handling runs, and since the dialog is not cancelable, back
        // does not close it there.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void show() {
        final Context context = getContext();
        // The dialog's context wraps the owner; a finishing owner makes the dialog cancel instead
        // of showing, and a base that is not an Activity throws.
        Context baseContext = ((ContextWrapper) context).getBaseContext();
        if (baseContext instanceof Activity) {
            final Activity ownerActivity = (Activity) baseContext;
            if (ownerActivity.isFinishing()) {
                cancel();
                return;
            }
        } else {
            throw new IllegalStateException("Context type is not Activity");
        }
        super.show();
    }

    /**
     * Picks the docking style, then sizes the web view and the close bar above it: tablets always
     * dock right at high definition, while phones dock right in landscape and to the bottom in
     * portrait. Non-positive sizes fall back to the window's visible frame.
     */
    public final void positionWebView(final int origWidth, final int origHeight) {
        Activity ownerActivity = getOwnerActivity();
        int width = 0;
        int height = 0;
        ownerActivity.getWindowManager().getDefaultDisplay();
        if (OrientationUtil.isLandscape()) {
            if (OrientationUtil.isTablet()) {
                presentationStyle = PresentationStyle.DrawerDockRightHighDef;
            } else {
                presentationStyle = PresentationStyle.DrawerDockRightLowDef;
            }
        } else {
            if (OrientationUtil.isTablet()) {
                presentationStyle = PresentationStyle.DrawerDockRightHighDef;
            } else {
                presentationStyle = PresentationStyle.DrawerDockBottom80per;
            }
        }

        // presentationStyle is always set by this point, so only a missing web view stops the
        // layout.
        if (presentationStyle != null && webView != null) {
            Objects.toString(presentationStyle);
        } else {
            return;
        }

        if (origWidth <= 0 || origHeight <= 0) {
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            width = rect.width();
            height = rect.height();
        } else {
            width = origWidth;
            height = origHeight;
        }

        int rule1 = RelativeLayout.CENTER_IN_PARENT;
        int rule2 = RelativeLayout.CENTER_IN_PARENT;
        int param1 = LayoutParams.MATCH_PARENT;
        int param2 = LayoutParams.MATCH_PARENT;
        String rule1_text = "center in parent";
        switch (presentationStyle) {
        case DrawerDockBottom80per:
            param1 = LayoutParams.MATCH_PARENT;
            // Full width and 80% of the height less the close bar; for example, height 1000 with
            // an 80px bar gives 720.
            param2 = (int) (height * 0.8f - (closeButtonLayout != null ? closeButtonSize : 0));
            rule1 = RelativeLayout.ALIGN_PARENT_BOTTOM;
            rule1_text = "align parent bottom";
            break;
        case DrawerDockRightLowDef:
            rule1 = RelativeLayout.ALIGN_PARENT_RIGHT;
            rule1_text = "align parent right";
            // A square of the available height, shortened by the close bar.
            param1 = height;
            param2 = height;
            if (closeButtonLayout != null) {
                param2 -= closeButtonSize;
            }
            break;
        case DrawerDockRightHighDef:
            rule1 = RelativeLayout.ALIGN_PARENT_RIGHT;
            rule1_text = "align parent right";
            float ratio = 400f;
            float density;
            if (Build.VERSION.SDK_INT >= 30) {
                density = (float)getContext().getResources().getConfiguration().densityDpi / 160;
            } else {
               density = getContext().getResources().getDisplayMetrics().density;
            }
            // 400dp capped at the available width; for example, density 2.0 gives 800px, or 720px
            // on a frame 720px wide.
            param1 = (int) Math.min(density * ratio, width);
            param2 = height;
            if (closeButtonLayout != null) {
                param2 -= closeButtonSize;
            }
            break;
        }

        String fmt = "Positioning WebView at [%4d x %4d]\n                within [%4d x %4d], " + rule1_text;
        String.format(fmt, param1, param2, width, height);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(param1, param2);

        lp.addRule(rule1, RelativeLayout.TRUE);

        // Every style also pins the web view to the parent bottom, so the right-docked styles sit
        // in the bottom-right corner.
        rule2 = RelativeLayout.ALIGN_PARENT_BOTTOM;

        lp.addRule(rule2, RelativeLayout.TRUE);
        lp.alignWithParent = true;

        final int res_id = ownerActivity.getResources().getIdentifier(presentationStyle.getAnimations(), "style", ownerActivity.getPackageName());
        getWindow().setWindowAnimations(res_id);

        webView.setLayoutParams(lp);
        // A fixed id lets the close bar anchor above the web view and align with its right edge,
        // at the same width.
        webView.setId(1);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(param1, LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ABOVE, webView.getId());

        lp2.addRule(RelativeLayout.ALIGN_RIGHT, webView.getId());

        if (closeButtonLayout != null) {
            closeButtonLayout.setLayoutParams(lp2);
            closeButtonLayout.setMinimumHeight(closeButtonSize);
        }
    }

    /**
     * Lays out the web view under the close bar, shows the dialog and loads url, with a 10 s load
     * timeout that reports through RequestTimeoutCallback.
     */
    public final void showWithUrl(String url, DialogParams params) {
        if (webClient == null) {
            Log.w("PartialViewDialog", "No WebView client is set!");
            return;
        }
        webClient.timeoutMillis = 10000;
        webClient.loadCallback = new RequestTimeoutCallback(this);
        // Both views start with MATCH_PARENT params until positionWebView replaces them; since
        // addView rejects a view that already has a parent, this method works only once per
        // dialog.
        contentLayout.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        if (closeButtonLayout != null) {
            contentLayout.addView(closeButtonLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        // show runs before the load, and the load still starts even when show cancels because the
        // owner is finishing.
        show();
        webClient.loadUrl(url, null);
    }

    public final void setBackKeyEnabled(boolean enabled) {
        this.backKeyEnabled = enabled;
    }
}
