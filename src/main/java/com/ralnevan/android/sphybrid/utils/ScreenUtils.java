/*
 * Works out the screen size and density that the hybrid layer lays out against, and chooses a
 * fixed design resolution from the screen's shape. init stores the activity and fills the static
 * metrics and status bar height, and every getter that reads them, getAspectRatio included, needs
 * init to have run. Metrics come from a hard-coded table for some models, from the display's
 * metrics for listed models or when the real size reads as zero, and otherwise from the display's
 * real size. The chosen aspect ratio is cached for the rest of the process.
 */
package com.ralnevan.android.sphybrid.utils;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.ralnevan.android.sphybrid.widgets.WGFViewRect;

import java.util.HashMap;
import java.util.Iterator;

public class ScreenUtils {
    private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
    private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
    private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
    private static final int XHIGH_DPI_STATUS_BAR_HEIGHT = 50;
    /**
     * Shared state written by init and read by the getters; sActivity is also read whenever
     * getRealSize() or the status bar lookup runs.
     */
    private static DisplayMetrics sDisplayMetrics;
    private static int statusBarHeight ;
    private static Activity sActivity;
    /**
     * Set true only by the Nexus 9 branch of the model table and never reset.
     */
    private static boolean hasLeftPadding = false;
    /**
     * Result of the first getAspectRatio call that matched a branch; later calls return it
     * whatever sizes they pass.
     */
    private static AspectRatio sAspectRatio;

    /**
     * Models for which needsToUseMetrics takes sizes from the display metrics instead of the real
     * display size; each constant lists codes checked against Build.MODEL.
     */
    public enum Device {
        GALAXY_NOTE_EDGE(
                "SCL24",
                "SC-01G",
                "tbltespr",
                "tblteatt",
                "tbltevzw",
                "tblte",
                "tbeltektt",
                "tbeltelgt",
                "tbelteskt",
                "tbltetmo",
                "tbltecan",
                "tblteusc"
        ),
        GALAXY_S9(
                "SCV38",
                "SC-02K",
                "starqltechn",
                "starqltecs",
                "starqltecmcc",
                "starlte",
                "starqlteue",
                "starqltesq",
                "starlteks"
        ),
        GALAXY_S9_PLUS(
                "SCV39",
                "SC-03K",
                "star2lte",
                "star2qltecs",
                "star2qltesq",
                "star2lteks",
                "star2qltechn",
                "star2qlteue"
        ),
        GALAXY_NOTE9(
                "SCV40",
                "SC-01L",
                "crownqltechn",
                "crownlteks",
                "crownqltecs",
                "crownlte",
                "crownqltesq",
                "crownqlteue"
        ),
        GALAXY_J1(
                "j1nlte",
                "j1lte",
                "j1xqltetfnvzw",
                "j1xlteaio",
                "j13g",
                "j1xltecan",
                "j1xlteatt",
                "j1qltevzw"
        ),
        GALAXY_NOTE10_PLUS(
                "SCV45",
                "SC-01M",
                "d2s",
                "d2q"
        );

        public final String[] modelCode;
        private Device(String... modelCode) {
            this.modelCode = modelCode;
        }

        /**
         * Matches on case-sensitive substrings, so a code matches any model name that contains it
         * anywhere.
         */
        public boolean isSameModel() {
            for (int i = 0; i < this.modelCode.length; i++) {
                if (Build.MODEL.indexOf(this.modelCode[i]) != -1) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Also true when the real size has a zero width or height, so an empty size falls back to
     * getMetrics instead of being used.
     */
    private static boolean needsToUseMetrics() {
        Device[] devices = Device.values();

        for (Device device : devices) {
            if (device.isSameModel()) {
                return true;
            }
        }

        return getRealSize().x == 0 || getRealSize().y == 0;
    }

    /**
     * Branches are tested in order and the first match wins; the Nexus 7 entries also check the
     * product name to pick between two size sets. The fixed entries set widthPixels and
     * heightPixels directly, without asking the display.
     */
    private static DisplayMetrics getDisplayMetricsByModel() {
        DisplayMetrics metrics = new DisplayMetrics();
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        if (model.indexOf("GT-I9100") != -1) {
            metrics.densityDpi = 240;
            metrics.widthPixels = 480;
            metrics.heightPixels = 800;
        } else if (model.indexOf("Nexus 7") != -1 && product.indexOf("nakasi") != -1) {
            metrics.densityDpi = 213;
            metrics.widthPixels = 800;
            metrics.heightPixels = 1205;
        } else if (model.indexOf("Nexus 7") != -1 && product.indexOf("razor") != -1) {
            metrics.densityDpi = 323;
            metrics.widthPixels = 1200;
            metrics.heightPixels = 1808;
        } else if (model.indexOf("Nexus 9") != -1) {
            hasLeftPadding = true;
            sActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        } else if (model.indexOf("GT-N7000") != -1) {
            metrics.densityDpi = 320;
            metrics.widthPixels = 800;
            metrics.heightPixels = 1280;
        } else if (model.indexOf("GT-N7100") != -1) {
            metrics.densityDpi = 320;
            metrics.widthPixels = 720;
            metrics.heightPixels = 1280;
        } else if (model.indexOf("KFTT") != -1) {
            metrics.widthPixels = 800;
            metrics.heightPixels = 1200;
        } else if (needsToUseMetrics()) {
            sActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        } else {
            metrics.widthPixels = getRealSize().x;
            metrics.heightPixels = getRealSize().y;
        }

        // Branches that set only the size leave densityDpi at 0, so density is copied from the
        // display's own metrics.
        if( metrics.densityDpi <= 0 ){
            DisplayMetrics dmForDensity = new DisplayMetrics();
            sActivity.getWindowManager().getDefaultDisplay().getMetrics(dmForDensity);
            metrics.density = dmForDensity.density;
        }

        // Fixed entries set densityDpi but not density, so density is derived on the 160 dpi
        // baseline, e.g. GT-I9100 at 240 dpi gets 240 / 160 = 1.5.
        if (metrics.density <= 0 ) {
            metrics.density = metrics.densityDpi / 160.0f;
        }

        return metrics;
    }
    
    /**
     * sActivity must be set first because both lookups read it; calling init again recomputes the
     * metrics but leaves an already cached aspect ratio unchanged.
     */
    public static void init(Activity activity) {
        sActivity = activity;
        sDisplayMetrics = ScreenUtils.getDisplayMetricsByModel();
        statusBarHeight = ScreenUtils.getStatusBarHeight();
    }
    
    public static AspectRatio getAspectRatio() {
        return getAspectRatio(getScreenWidth(), getScreenHeight());
    }

    /**
     * Design resolutions the layout can target; designHeight / designWidth gives each threshold
     * ratio, and ClientInfo reports designHeight as the logical screen height.
     */
    public enum AspectRatio {
        ASPECT_RATIO_3X2('\u0140', 480),
        ASPECT_RATIO_16X9('\u0140', 568),
        ASPECT_RATIO_18X9('\u0140', 640);

        public final int designWidth;
        public final int designHeight;

        private AspectRatio(int designWidth, int designHeight) {
            this.designWidth = designWidth;
            this.designHeight = designHeight;
        }
    }

    /**
     * The ratio is height over width, with height already net of the status bar when called
     * through getAspectRatio(). A ratio up to the 3X2 value gives 3X2. Strictly between 3X2 and
     * 16X9, the two designs are compared by fitted area. From 16X9 upward, including 18X9 and
     * taller, the result is 16X9.
     */
    public static AspectRatio getAspectRatio(int screenWidth, int screenHeight) {
        if (sAspectRatio != null) {
            return sAspectRatio;
        }

        // When both sizes are 0 the ratio is NaN, which fails every test below, so null is
        // returned and nothing is cached.
        final float aspectRatio = (float)screenHeight / (float)screenWidth;

        final float aspectRatio_3_2 = (float)AspectRatio.ASPECT_RATIO_3X2.designHeight / (float)AspectRatio.ASPECT_RATIO_3X2.designWidth;
        final float aspectRatio_16_9 = (float)AspectRatio.ASPECT_RATIO_16X9.designHeight / (float)AspectRatio.ASPECT_RATIO_16X9.designWidth;
        final float aspectRatio_18_9 = (float)AspectRatio.ASPECT_RATIO_18X9.designHeight / (float)AspectRatio.ASPECT_RATIO_18X9.designWidth;

        if (aspectRatio <= aspectRatio_3_2) {
            sAspectRatio = AspectRatio.ASPECT_RATIO_3X2;
        } else if ( (aspectRatio_3_2 < aspectRatio) && (aspectRatio < aspectRatio_16_9) ) {
            // between 3:2 and 16:9, pick the layout that fills the larger area
            int currentDisplayArearOfAspectRatio_3_2 = measureDisplayArea(AspectRatio.ASPECT_RATIO_3X2);
            int currentDisplayArearOfAspectRatio_16_9 = measureDisplayArea(AspectRatio.ASPECT_RATIO_16X9);

            // Ties go to 16X9 because the comparison is strict.
            if (currentDisplayArearOfAspectRatio_3_2 > currentDisplayArearOfAspectRatio_16_9) {
                sAspectRatio = AspectRatio.ASPECT_RATIO_3X2;
            } else {
                sAspectRatio = AspectRatio.ASPECT_RATIO_16X9;
            }
        } else if ( (aspectRatio_16_9 <= aspectRatio) && (aspectRatio < aspectRatio_18_9) ) {
            sAspectRatio = AspectRatio.ASPECT_RATIO_16X9;
        } else if (aspectRatio_18_9 <= aspectRatio) {
            sAspectRatio = AspectRatio.ASPECT_RATIO_16X9;
        }

        return sAspectRatio;

    }

    /**
     * Scales the design rectangle uniformly until it meets the screen's width or height, whichever
     * limits first, and returns that fitted rectangle's pixel area; the casts truncate each side
     * before multiplying.
     */
    private static int measureDisplayArea(AspectRatio aspectRatio) {
        AspectRatio currentAspectRatio = aspectRatio;
        final int aspectRatioDesignWidth = currentAspectRatio.designWidth;
        final int aspectRatioDesignHeight = currentAspectRatio.designHeight;
        final int screenWidth = getScreenWidth();
        final int screenHeight = getScreenHeight();
        final float widthRatio = (float) screenWidth / (float) aspectRatioDesignWidth;
        final float heightRatio = (float) screenHeight / (float) aspectRatioDesignHeight;
        final float scale  = Math.min(widthRatio,heightRatio);
        final int realDisplayWidth = (int)((float)aspectRatioDesignWidth * scale);
        final int realDisplayHeight = (int)((float)aspectRatioDesignHeight * scale);
        final int displayArea  = realDisplayWidth * realDisplayHeight;

        return displayArea;
    }
    
    public static int getScreenWidth() {
        return sDisplayMetrics.widthPixels;
    }

    public static float getScreenDensity() {
        return sDisplayMetrics.density;
    }

    /**
     * getSize may leave out system decoration areas, while getRealSize below reports the full
     * display; both start from (0, 0).
     */
    public static Point getDisplaySize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point(0, 0);
        display.getSize(size);
        return size;
    }

    public static Point getRealSize() {
        return getRealSize(sActivity);
    }

    public static Point getRealSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point(0, 0);
        display.getRealSize(size);
        return size;
    }

    /**
     * Subtracts the status bar, e.g. a metrics height of 1920 with a 63 px status bar gives 1857;
     * when the lookup found no status bar height, 0 is subtracted.
     */
    public static int getScreenHeight() {
       return sDisplayMetrics.heightPixels - statusBarHeight;
    }

    private static int getNavigationBarHeight() {
        int resourceId = sActivity.getResources()
                .getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return sActivity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * getIdentifier returns 0 when the platform has no such dimen, and the height is then taken as
     * 0.
     */
    private static int getStatusBarHeight() {
        int resourceId = sActivity.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return sActivity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }


    public static boolean hasLeftPadding(){
        return hasLeftPadding;
    }

    /**
     * Builds a new map with the same keys, each value replaced by that rect's
     * convertWVGAtoScreenSize() result; a key mapped to null makes the call throw.
     */
    public static HashMap<String, WGFViewRect> convertRectsToScreenSize(HashMap<String, WGFViewRect> originalRects) {
        HashMap<String, WGFViewRect> rects = new HashMap<String, WGFViewRect>();
        Iterator<String> keys = originalRects.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            rects.put(key, originalRects.get(key).convertWVGAtoScreenSize());
        }
        return rects;
    }
}
