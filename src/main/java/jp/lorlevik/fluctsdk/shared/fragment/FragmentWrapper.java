package jp.lorlevik.fluctsdk.shared.fragment;

import android.app.Fragment;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment seen the same way whatever fragment library hosts it: its root view and its child
 * fragments. Here: the platform's fragments.
 */
public class FragmentWrapper<T> {
    private final T fragment;

    FragmentWrapper(T fragment) {
        this.fragment = fragment;
    }

    public T getFragment() {
        return fragment;
    }

    public View getView() {
        return ((Fragment) fragment).getView();
    }

    public List<? extends FragmentWrapper<?>> getFragments() {
        return wrap(((Fragment) fragment).getChildFragmentManager().getFragments());
    }

    static List<FragmentWrapper<Fragment>> wrap(List<Fragment> fragments) {
        List<FragmentWrapper<Fragment>> wrappers = new ArrayList<>();
        for (Fragment fragment : fragments) {
            wrappers.add(new FragmentWrapper<>(fragment));
        }
        return wrappers;
    }
}
