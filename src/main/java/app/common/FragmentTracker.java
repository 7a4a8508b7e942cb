/*
 * Lazily created, process-wide holder of weak Fragment references, so tracked fragments can still
 * be garbage collected.
 */
package app.common;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class FragmentTracker {
    public List<WeakReference<Fragment>> fragments;

    public static FragmentTracker instance;

    public FragmentTracker() {
        fragments = new LinkedList<WeakReference<Fragment>>();
    }

    public static FragmentTracker getInstance() {
        if (instance == null) {
            instance = new FragmentTracker();
        }

        return instance;
    }
}
