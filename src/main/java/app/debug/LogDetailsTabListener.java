package app.debug;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.talnolor.android.R;
import de.talnolor.app.debug.LogDetailsActivity;

public final class LogDetailsTabListener implements TabLayout.OnTabSelectedListener {
	public final LogDetailsActivity activity;

	public LogDetailsTabListener(LogDetailsActivity activity) {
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
			ViewPager pager = (ViewPager) activity.findCachedViewById(R.id.pager_log_details_view);
			if (pager != null) {
				pager.setCurrentItem(tab.getPosition());
			}
		}
	}
}
