/*
 * Provides the two pages of the log details pager: position 0 is the request page, and every other
 * position gets the response page.
 */
package app.debug;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public final class LogDetailsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
	public LogDetailsPagerAdapter(@NonNull androidx.fragment.app.FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case 0:
				return new RequestPageFragment();
			case 1:
			default:
				return new ResponsePageFragment();
		}
	}
}
