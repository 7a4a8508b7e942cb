/*
 * Keys a history cache entry by a kind derived from the entry's type and data, and hashes the
 * entry's own key.
 */
package app.history.key;

import app.push.subscription.Connection;
import app.data.location.CacheEntry;
import app.data.location.RequestEntry;
import app.connection.ConnectionRequest;
import app.events.request.ConnectionRequestBase;

import de.talnolor.data.Location;

public class ViewModelKey<T> extends HistoryKey {

    /**
     * Checks run in order and the first hit wins: a RequestEntry gets 3 or 5 depending on its
     * data, then Location gets 0, Connection 1, ConnectionRequest 2 and ConnectionRequestBase 4;
     * anything else throws.
     */
    private static <T> int kindOf(CacheEntry<T> viewModel) {
        int kind;

        if (viewModel instanceof RequestEntry) {
            kind = (viewModel.getData() instanceof ConnectionRequest) ? 3 : 5;

        } else if (viewModel.getData() instanceof Location) {
            kind = 0;

        } else if (viewModel.getData() instanceof Connection) {
            kind = 1;

        } else if (viewModel.getData() instanceof ConnectionRequest) {
            kind = 2;

        } else if (viewModel.getData() instanceof ConnectionRequestBase) {
            kind = 4;

        } else {
            throw new IllegalArgumentException("No HistoryViewModel found for the given type: " + viewModel.getClass().getName());
        }

        return kind;
    }

    public final CacheEntry<T> viewModel;

    public ViewModelKey(CacheEntry<T> viewModel) {
        super(kindOf(viewModel));
        this.viewModel = viewModel;
    }

    @Override
    public boolean matches(HistoryKey key) {
        // Beyond kind and hash, both states must be the same object, and a key over a RequestEntry
        // never matches.
        return super.matches(key) && ((ViewModelKey) key).viewModel.getState() == viewModel.getState() && !(viewModel instanceof RequestEntry);
    }

    @Override
    public long keyHash() {
        return viewModel.getKey().hashCode();
    }
}
