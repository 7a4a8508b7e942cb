package app.debug;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.talnolor.android.R;
import de.talnolor.app.debug.DebugInfoActivity;

public final class DebugInfoTabListener implements TabLayout.b {
	public final DebugInfoActivity activity;

	public DebugInfoTabListener(DebugInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(@Nullable TabLayout.e tab) {

	}

	@Override
	public void b(@Nullable TabLayout.e tab) {

	}

	@Override
	public void c(@Nullable TabLayout.e tab) {
		// Of the three callbacks only c acts. A null tab or a missing pager view leaves the
		// current page unchanged.
		Integer tabPosition = tab != null ? tab.d : null;
		if (tabPosition != null) {
			ViewPager debugInfoPager = (ViewPager) activity.findCachedViewById(R.id.pager_debug_info);
			if (debugInfoPager != null) {
				debugInfoPager.setCurrentItem(tab.d);
			}
		}
	}
}
