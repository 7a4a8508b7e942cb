package app.connection.details;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter of the app's own list views: a count of rows, a view for each row, and optional
 * header, footer and empty views. notifyDataChanged tells the registered observers (the list
 * showing the adapter) to build their rows again.
 */
public abstract class ListAdapterBase {
    public final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract View getView(int position, ViewGroup parent);

    /** The view above the rows; none by default. */
    public View getHeaderView(ViewGroup parent) {
        return null;
    }

    /** The view below the rows; none by default. */
    public View getFooterView(ViewGroup parent) {
        return null;
    }

    /** The view shown when there are no rows; none by default. */
    public View getEmptyView(ViewGroup parent) {
        return null;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void notifyDataChanged() {
        observable.notifyChanged();
    }

    /** Has the views that show this adapter built again from its data. */
    public void refresh() {
        notifyDataChanged();
    }
}
