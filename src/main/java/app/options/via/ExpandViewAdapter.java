/*
 * Adapts a connection list adapter so that its children are the ExpandView objects held in
 * expandViews. The count and the per-position views come straight from that list, there is no
 * header view, and filter messages are ignored. Callers fill expandViews directly, and the expand
 * listener is only stored here for others to read.
 */
package app.options.via;

import android.view.View;
import android.view.ViewGroup;

import app.client.ui.adapter.ConnectionListAdapter;
import app.core.AppComponents;
import app.push.subscription.ConnectionList;

import de.talnolor.ui.view.ExpandView;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies a list of ExpandViews as its child views.
 */

public class ExpandViewAdapter extends ConnectionListAdapter {

    public List<ExpandView> expandViews;
    public AppComponents mapView;
    public final ExpandListener expandListener;

    public interface ExpandListener {
        void onExpand(ConnectionList connections);
    }

    public ExpandViewAdapter(AppComponents mapView, ExpandListener expandListener) {
        super(mapView.getContext(), null);
        this.mapView = mapView;
        this.expandListener = expandListener;
        this.expandViews = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return expandViews.size();
    }

    @Override
    public void setMessage(CharSequence filterText) {

    }

    @Override
    public View getView(int i, ViewGroup view) {
        // The position must lie between 0 and getCount()-1; the parent argument is not used.
        return expandViews.get(i);

    }

    @Override
    public View getHeaderView(ViewGroup view) {
        return null;
    }

}
