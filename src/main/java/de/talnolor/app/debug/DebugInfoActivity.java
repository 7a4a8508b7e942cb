/*
 * Builds its layout in code: a vertical LinearLayout with a TabLayout on top and a ViewPager
 * taking the remaining height. DebugInfoPagerAdapter supplies the pages, and TAB_TITLES labels the
 * tabs. DebugInfoTabListener reacts to tab taps, and TabLayoutOnPageChangeListener reports swipes
 * back to the tabs so both show the same page. findCachedViewById keeps looked-up views in a
 * SparseArray for the rest of the activity's life.
 */
package de.talnolor.app.debug;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.debug.DebugInfoPagerAdapter;
import app.debug.DebugInfoTabListener;

import com.google.android.material.tabs.TabLayout;

import de.talnolor.android.R;

/**
 * The debug information screen: four pages (preferences, runtime, build, library versions) in a
 * pager, chosen by the tabs above it.
 */
public class DebugInfoActivity extends AppCompatActivity {
    /**
     * Tabs are added in this order, so the order here is the order the tabs show.
     */
    private static final int[] TAB_TITLES = {
            R.string.haf_debug_tab_preferences,
            R.string.haf_debug_tab_runtime,
            R.string.haf_debug_tab_build,
            R.string.haf_debug_tab_libraries
    };

    /**
     * Holds only views that were found, keyed by their id.
     */
    private final SparseArray<View> viewCache = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(this);
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewPager pager = new ViewPager(this);
        // FragmentPagerAdapter tags its page fragments with the container's id, so the pager needs
        // one.
        pager.setId(R.id.pager_debug_info);
        // Height 0 with weight 1 gives the pager all the height left below the tabs.
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        // With this behaviour only the page in view is resumed; the other loaded pages stay merely
        // started.
        pager.setAdapter(new DebugInfoPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, this));
        for (int title : TAB_TITLES) {
            tabs.addTab(tabs.newTab().setText(title));
        }
        tabs.addOnTabSelectedListener(new DebugInfoTabListener(this));
        // Swipes move the tab indicator; the listener on the previous line covers the other
        // direction.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
    }

    /** The view of that id, looked up once and then kept. */
    public View findCachedViewById(int id) {
        View view = viewCache.get(id);
        // A lookup that finds nothing is not stored, so the next call tries again.
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }
}
