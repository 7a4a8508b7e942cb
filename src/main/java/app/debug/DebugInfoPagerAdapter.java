/*
 * Supplies the four pages of the debug info pager, creating a new fragment on each call: 0 debug
 * preferences, 1 runtime info, 2 build info and 3 library versions.
 */
package app.debug;

import androidx.fragment.app.Fragment;

import de.talnolor.app.debug.DebugInfoActivity;

public final class DebugInfoPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
	public final DebugInfoActivity activity;

	public DebugInfoPagerAdapter(androidx.fragment.app.FragmentManager fm, int behavior, DebugInfoActivity activity) {
		super(fm, behavior);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Matches the positions handled in getItem; position 3 is served by the default branch.
		return 4;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		switch (position) {
			case 1:
				fragment = new RuntimeInfoFragment();
				break;
			case 2:
				fragment = new BuildInfoFragment();
				break;
			default:
				fragment = new LibraryVersionsFragment();
				break;
			case 0:
				fragment = new DebugPrefsFragment();
				break;
		}
		return fragment;
	}
}
