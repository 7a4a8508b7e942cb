package app.connection.details;

import android.view.View;
import android.view.ViewGroup;

import de.talnolor.ui.view.DynamicHeightViewPager;

import h.c0.a.a;

/**
 * Pages must be Views placed in a DynamicHeightViewPager; any other container throws.
 */
public abstract class DynamicHeightPagerAdapter extends a {
    @Override
    public void l(ViewGroup container, int position, Object item) {
        if (!(container instanceof DynamicHeightViewPager)) {
            throw new IllegalArgumentException("ViewPager must be an instance of " + DynamicHeightViewPager.class.getName());
        }

        ((DynamicHeightViewPager) container).setCurrentView((View) item);
    }
}
