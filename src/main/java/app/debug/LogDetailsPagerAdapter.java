package app.debug;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public final class LogDetailsPagerAdapter extends h.l.a.p {
	public LogDetailsPagerAdapter(@NonNull h.l.a.i_2 fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public int d() {
		return 2;
	}

	@Override
	public Fragment n(int position) {
		// Position 0 is the request page. Every other position, out-of-range ones included, gets
		// the response page.
		switch (position) {
			case 0:
				return new RequestPageFragment();
			case 1:
			default:
				return new ResponsePageFragment();
		}
	}
}
