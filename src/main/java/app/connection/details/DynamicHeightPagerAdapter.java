/*
 * Pager adapter base that hands the primary page's view to a DynamicHeightViewPager, so subclasses
 * must use the page View itself as the item; any other container throws IllegalArgumentException.
 */
package app.connection.details;

import android.view.View;
import android.view.ViewGroup;

import de.talnolor.ui.view.DynamicHeightViewPager;

import androidx.viewpager.widget.PagerAdapter;

public abstract class DynamicHeightPagerAdapter extends PagerAdapter {
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object item) {
        if (!(container instanceof DynamicHeightViewPager)) {
            throw new IllegalArgumentException("ViewPager must be an instance of " + DynamicHeightViewPager.class.getName());
        }

        ((DynamicHeightViewPager) container).setCurrentView((View) item);
    }
}
