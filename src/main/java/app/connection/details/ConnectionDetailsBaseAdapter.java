package app.connection.details;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.push.subscription.Connection;

/**
 * Adapter of the rows that show one connection in detail. Subclasses give the number of rows and
 * each row's view; the list shows them through ListAdapterBase, with the placeholder view when
 * there are no rows.
 */
public abstract class ConnectionDetailsBaseAdapter extends ListAdapterBase {
    public final Context context;
    public Connection connection;

    public ConnectionDetailsBaseAdapter(Context context, Connection connection) {
        this.context = context;
        this.connection = connection;
    }

    public abstract int getItemCount();

    public abstract View getPlaceholderView(ViewGroup parent);

    public abstract View getItemView(int position, ViewGroup parent);

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        return getItemView(position, parent);
    }

    @Override
    public View getEmptyView(ViewGroup parent) {
        return getPlaceholderView(parent);
    }
}
