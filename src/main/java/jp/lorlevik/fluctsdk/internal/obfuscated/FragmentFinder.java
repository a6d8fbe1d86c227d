/*
 * Finds the fragment whose root view is the given view or one of its ancestors. It finds the
 * hosting activity through ActivityResolver and wraps it. It then flattens the activity's fragment
 * tree into a single list and maps each fragment's root view to its fragment. Finally it walks up
 * the parent chain from the view and returns the first view found in that map.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import java.util.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lorlevik.fluctsdk.shared.fragment.ActivityWrapper;
import jp.lorlevik.fluctsdk.shared.fragment.FragmentWrapper;

public class FragmentFinder {
    private final View view;

    public FragmentFinder(View view) {
        this.view = view;
    }

    @Nullable
    private ActivityWrapper<? extends Activity, ? extends FragmentWrapper<?>> getActivityWrapper() {
        Activity activity = ActivityResolver.findActivity(view);
        return activity != null
                ? ActivityWrapper.from(activity)
                : null;
    }

    /**
     * Throws IllegalStateException when no activity can be found, so findFragment fails in that
     * case rather than returning null.
     */
    private ActivityWrapper<? extends Activity, ? extends FragmentWrapper<?>> getActivityWrapperOrThrow() {
        ActivityWrapper<? extends Activity, ? extends FragmentWrapper<?>> activityWrapper = getActivityWrapper();
        if (activityWrapper == null) {
            throw new IllegalStateException();
        }
        return activityWrapper;
    }

    @Nullable
    public FragmentWrapper<?> findFragment() {
        List<FragmentWrapper<?>> fragments = flattenFragments(getActivityWrapperOrThrow().getFragments());
        Map<View, FragmentWrapper<?>> fragmentByView = new HashMap<>();

        for (FragmentWrapper<?> fragmentWrapper : fragments) {
            View rootView = fragmentWrapper.getView();
            // Fragments that have no view are left out. If two fragments share a root view, the
            // one later in the flattened order replaces the earlier.
            if (rootView != null) {
                fragmentByView.put(rootView, fragmentWrapper);
            }
        }

        View targetView = view;
        // The view itself is checked first, so passing a fragment's root view returns that
        // fragment. The walk stops without a result at the activity root, which is never looked
        // up, or when a parent is not a View.
        while (!Objects.equals(targetView, getActivityWrapperOrThrow().getRoot())) {
            FragmentWrapper<?> fragmentWrapper = fragmentByView.get(targetView);
            if (fragmentWrapper != null) {
                return fragmentWrapper;
            }

            ViewParent parentView = targetView.getParent();
            if (parentView instanceof View) {
                targetView = (View) parentView;
            } else {
                break;
            }
        }

        return null;
    }

    /**
     * Lists fragments depth-first with each parent before its children: A with children B and C,
     * where B has child D, gives A, B, D, C.
     */
    public List<FragmentWrapper<?>> flattenFragments(List<? extends FragmentWrapper<?>> fragments) {
        List<FragmentWrapper<?>> result = new ArrayList<>();

        for (FragmentWrapper<?> fragmentWrapper : fragments) {
            result.add(fragmentWrapper);
            result.addAll(flattenFragments(fragmentWrapper.getFragments()));
        }

        return result;
    }
}
