package app.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of one kind, called one after the other. A listener may add or remove listeners while
 * being called; that takes effect from the next call on.
 */
public class ListenerList<T> {
    public final List<T> listeners = new CopyOnWriteArrayList<>();

    /**
     * Adds the listener unless it is already in the list.
     */
    public void add(T listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void remove(T listener) {
        listeners.remove(listener);
    }

    /**
     * Hands every listener, in the order they were added, to the callback.
     */
    public void notifyAll(Callback<? super T> callback) {
        for (T listener : listeners) {
            callback.invoke(listener);
        }
    }

    /**
     * What to do with each listener.
     */
    public interface Callback<T> {
        void invoke(T listener);
    }
}
