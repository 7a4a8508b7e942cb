package app.debug;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.talnolor.android.R;
import de.talnolor.app.debug.DebugInfoActivity;

public final class DebugInfoTabListener implements TabLayout.OnTabSelectedListener {
	public final DebugInfoActivity activity;

	public DebugInfoTabListener(DebugInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTabReselected(@Nullable TabLayout.Tab tab) {

	}

	@Override
	public void onTabUnselected(@Nullable TabLayout.Tab tab) {

	}

	@Override
	public void onTabSelected(@Nullable TabLayout.Tab tab) {
		// Of the three callbacks only onTabSelected acts. A null tab or a missing pager view leaves the
		// current page unchanged.
		Integer tabPosition = tab != null ? tab.getPosition() : null;
		if (tabPosition != null) {
			ViewPager debugInfoPager = (ViewPager) activity.findCachedViewById(R.id.pager_debug_info);
			if (debugInfoPager != null) {
				debugInfoPager.setCurrentItem(tab.getPosition());
			}
		}
	}
}
