/*
 * Supplies a ViewPager with one ConnectionView page per connection of the current list. getCount
 * reads the list and gives 0 while none is set, so no page is asked for before setConnectionList.
 * Each page view serves as its own key: it is added in instantiateItem, compared by identity in
 * isViewFromObject and removed in destroyItem.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.core.AppComponents;
import app.push.subscription.ConnectionList;

import de.talnolor.ui.view.ConnectionView;

/**
 * Pages with the summary of each connection of a result, so the details head can be swiped from
 * one connection to the next.
 */
public class HeaderPagerAdapter extends PagerAdapter {

    public final AppComponents host;
    public ConnectionList connections;

    public HeaderPagerAdapter(AppComponents host) {
        this.host = host;
    }

    /**
     * The pager is not notified here, so the new list appears only after notifyDataSetChanged.
     */
    public void setConnectionList(ConnectionList connections) {
        this.connections = connections;
    }

    @Override
    public int getCount() {
        return connections != null ? connections.getCount() : 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ConnectionView page = new ConnectionView(container.getContext());
        page.setConnection(connections.getSortingInfo(), connections.getConnection(position), position, getCount(),
                false, false, null, null, null);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * POSITION_NONE makes the pager drop and rebuild every page on each notifyDataSetChanged, so
     * pages left over from a replaced list are redrawn.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
