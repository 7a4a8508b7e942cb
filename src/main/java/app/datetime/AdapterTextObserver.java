/*
 * Live data observer that puts each new value into the location search adapter's header text and
 * redraws the list.
 */
package app.datetime;

import app.location.search.LocationSearchAdapter;

import androidx.lifecycle.Observer;

public final class AdapterTextObserver implements Observer {
    public final LocationSearchAdapter adapter;

    public AdapterTextObserver(LocationSearchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onChanged(Object obj) {
        // A value that is not a CharSequence fails this cast, while null passes through as an
        // empty header.
        this.adapter.header = (CharSequence) obj;
        this.adapter.notifyDataSetChanged();
    }
}
