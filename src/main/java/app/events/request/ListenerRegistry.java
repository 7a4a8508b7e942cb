/*
 * Keeps a list of callbacks of type C and fans connection events out to all of them through the
 * inner ForwardingListener. Adding, removing and every forwarded event lock the registry instance.
 * Another thread therefore cannot change the list while an event is delivered, and listeners run
 * while that lock is held. Cancellation goes through a RequestNotifier that is created as a
 * RequestManager on first use. Subclasses supply buildError.
 */
package app.events.request;

import java.util.ArrayList;
import java.util.List;

public abstract class ListenerRegistry<C extends ConnectionCallback> {
    public List<C> listeners = new ArrayList<>();
    public RequestNotifier notifier;

    public abstract RequestError buildError();

    public synchronized void addListener(C c) {
        this.listeners.add(c);
    }

    /**
     * Creates the notifier on the first call and reuses it after that; the field is public, so a
     * subclass can set its own notifier before the first call.
     */
    public RequestNotifier getNotifier() {
        if (this.notifier == null) {
            this.notifier = new RequestManager();
        }
        return this.notifier;
    }

    public synchronized void removeListener(C c) {
        this.listeners.remove(c);
    }

    public void notifyListeners() {
        getNotifier().cancel();
    }

    /** Stops whatever this registry runs; subclasses that load cancel their loading. */
    public void cancelAll() {
        getNotifier().cancel();
    }

    /** Forwards every callback to all registered listeners while active. */
    public class ForwardingListener implements ConnectionCallback {
        /**
         * Checked under the registry lock before every event. A subclass that overrides it to
         * return false drops events without changing the list.
         */
        public boolean isActive() {
            return true;
        }

        public ForwardingListener() {
        }

        @Override // app.events.request.ConnectionCallback
        public void onError(RequestError requestError) {
            synchronized (ListenerRegistry.this) {
                if (isActive()) {
                    for (C c : ListenerRegistry.this.listeners) {
                        c.onError(requestError);
                    }
                }
            }
        }

        @Override // app.events.request.ConnectionCallback
        public void onData(byte[] bArr) {
            synchronized (ListenerRegistry.this) {
                if (isActive()) {
                    for (C c : ListenerRegistry.this.listeners) {
                        c.onData(bArr);
                    }
                }
            }
        }

        @Override // app.events.request.ConnectionCallback
        public void onFinished() {
            synchronized (ListenerRegistry.this) {
                if (isActive()) {
                    for (C c : ListenerRegistry.this.listeners) {
                        c.onFinished();
                    }
                }
            }
        }

        @Override // app.events.request.ConnectionCallback
        public void onCancelled() {
            synchronized (ListenerRegistry.this) {
                if (isActive()) {
                    for (C c : ListenerRegistry.this.listeners) {
                        c.onCancelled();
                    }
                }
            }
        }
    }
}
