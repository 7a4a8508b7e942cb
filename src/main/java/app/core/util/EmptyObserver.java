package app.core.util;

import androidx.lifecycle.Observer;

/**
 * An observer that takes no action: observing with it only keeps a LiveData active, so that it
 * loads and holds its value for readers of getValue().
 */
public final class EmptyObserver implements Observer<Object> {
    public static final EmptyObserver INSTANCE = new EmptyObserver();

    private EmptyObserver() {
    }

    @Override
    public void onChanged(Object value) {
        // nothing: the observation itself is the point
    }
}
