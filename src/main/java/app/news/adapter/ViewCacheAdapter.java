/*
 * Keeps one created View per list index, so createView builds each row only on its first request.
 * setData swaps the data, sizes a fresh cache from the new getCount and notifies the list.
 */
package app.news.adapter;

import android.view.View;
import android.view.ViewGroup;

import app.connection.details.ListAdapterBase;

public abstract class ViewCacheAdapter<T> extends ListAdapterBase {

    public T data;
    public View[] viewCache;

    @Override
    public View getView(int index, ViewGroup parent) {
        View cachedView = viewCache[index];
        if (cachedView != null) {
            return cachedView;
        }

        viewCache[index] = createView(index);
        return viewCache[index];
    }

    public void setData(T data) {
        this.data = data;
        // The cache is rebuilt after the data is assigned because getCount reads the new data.
        // Views built for the old rows are dropped.
        this.viewCache = new View[getCount()];
        notifyDataChanged();
    }

    @Override
    public View getHeaderView(ViewGroup parent) {
        return null;
    }

    public abstract View createView(int itemIndex);
}
