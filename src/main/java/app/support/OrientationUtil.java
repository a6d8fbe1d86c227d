/*
 * Classifies the current activity's screen. isLandscape compares the raw display width and height.
 * isTablet converts the usable window size to dp and tests it against the portrait or landscape
 * size pair from BaseDialog.largeSizes. Both read the activity from ActivityHolder and return
 * false when none is available.
 */
package app.support;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import app.activity.ActivityHolder;
import app.dialog.BaseDialog;

/**
 * @brief util for orientation.
 */
public abstract class OrientationUtil {

    /**
     * @brief land scape check
     * @return TRUE = landscape
     */
    public static boolean isLandscape(){

        boolean landscape = false;

        Activity currentActivity = (ActivityHolder.getInstance() != null) ? ActivityHolder.getInstance().getCurrentActivity() : null;
        if (currentActivity == null) {
            return landscape;
        }

        // Landscape only when width strictly exceeds height, so a square display counts as
        // portrait.
        Display display = currentActivity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        if (width > height) {
            landscape = true;
        }

        return landscape;
    }

    /**
     * @brief タブレットかどうか
     * @return TRUE = tablet / FALSE = other
     */
    public static boolean isTablet(){
        boolean isTablet = false;

        Activity currentActivity = (ActivityHolder.getInstance() != null) ? ActivityHolder.getInstance().getCurrentActivity() : null;
        if (currentActivity == null) {
            return isTablet;
        }

        float wDp = 0;
        float hDp = 0;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            // Android11未満では利用不可
            WindowMetrics windowMetrics = currentActivity.getWindowManager().
                    getCurrentWindowMetrics();
            Insets insets = windowMetrics.getWindowInsets().
                    getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

            Configuration configuration = currentActivity.getResources().getConfiguration();

            // 上下左右も含めたステータスバーやノッチ、ナビゲーションバー等のインセットの合計値(px)
            int statusBarHeight = insets.top + insets.bottom;
            int statusBarWidth = insets.right + insets.left;

            // widthDp and heightDp still hold pixels here: the window bounds minus the system bar
            // insets.
            float widthDp = windowMetrics.getBounds().width() - statusBarWidth;
            float heightDp = windowMetrics.getBounds().height() - statusBarHeight;

            // Configurationから1dpあたりのpx数を求めてdpに換算
            wDp = widthDp / (configuration.densityDpi / 160f);
            // Example: bounds of 1080x2400 px with 100 px top and 60 px bottom insets at 420 dpi
            // give 2.625 px per dp, so wDp is about 411.4 and hDp = 2240/2.625, about 853.3.
            hDp = heightDp / (configuration.densityDpi / 160f);
        }
        else{
            // Before Android 11 the default display's metrics are used, with no inset subtraction.
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = currentActivity.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(metrics);
            hDp = metrics.heightPixels/metrics.density;
            wDp = metrics.widthPixels/metrics.density;
        }
        float p_width;
        float p_height;

        // Rate 75%
        float rate = 0.75f;

        float[] floatList = BaseDialog.largeSizes;
        // When the screen is taller than wide, element 0 is the width reference and element 1 the
        // height. Otherwise, including equal sizes, they are swapped so the pair follows the
        // orientation.
        if (hDp > wDp) {
            // 画面が縦長
            p_width = floatList[0];
            p_height = floatList[1];
        } else {
            // 画面が横長
            p_width = floatList[1];
            p_height = floatList[0];
        }

        // Tablet only when 75% of both dp sizes reaches the reference; in the example above, 308.6
        // and 640 dp must each be at least the matching value.
        if ((wDp * rate >= p_width) && (hDp * rate >= p_height)) {
            isTablet = !isTablet;
        }

        return isTablet;
    }
}
