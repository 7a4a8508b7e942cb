package app.debug;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.talnolor.android.R;
import de.talnolor.app.debug.LogDetailsActivity;

public final class LogDetailsTabListener implements TabLayout.b {
	public final LogDetailsActivity activity;

	public LogDetailsTabListener(LogDetailsActivity activity) {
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
			ViewPager pager = (ViewPager) activity.findCachedViewById(R.id.pager_log_details_view);
			if (pager != null) {
				pager.setCurrentItem(tab.d);
			}
		}
	}
}
