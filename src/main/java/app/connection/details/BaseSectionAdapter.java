package app.connection.details;

import android.content.Context;

/**
 * A list adapter for the parts of one holder (a connection, a journey, a stop, ...).
 *
 * @param <T> the holder
 */
public abstract class BaseSectionAdapter<T> extends ListAdapterBase {
    public final Context context;
    public T holder;

    public BaseSectionAdapter(Context context, T holder) {
        this.context = context;
        this.holder = holder;
    }

    public T getHolder() {
        return holder;
    }

    public abstract void setHolder(T holder);
}
