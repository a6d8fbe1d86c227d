/*
 * Wraps a platform Activity so callers can walk its fragments through FragmentWrapper and reach
 * its window's decor view as the root.
 */
package jp.lorlevik.fluctsdk.shared.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import java.util.List;

/**
 * An activity's fragments and root view, for finding which fragment hosts a view.
 */
public class ActivityWrapper<A extends Activity, F extends FragmentWrapper<?>> {
    private final A activity;

    ActivityWrapper(A activity) {
        this.activity = activity;
    }

    public static ActivityWrapper<Activity, FragmentWrapper<Fragment>> from(Activity activity) {
        return new ActivityWrapper<>(activity);
    }

    @SuppressWarnings("unchecked")
    public List<F> getFragments() {
        // The double cast through List<?> turns the wrapper list into List<F> unchecked; the
        // element type matches only for the platform-fragment wrapper that from() creates.
        return (List<F>) (List<?>) FragmentWrapper.wrap(activity.getFragmentManager().getFragments());
    }

    public View getRoot() {
        return activity.getWindow().getDecorView();
    }
}
