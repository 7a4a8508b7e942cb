/*
 * Adapter base whose items are the parts a PartsProvider derives from the current holder;
 * setHolder and reload replace parts and then call onReload so subclasses can refresh.
 */
package app.connection.details;

import android.content.Context;

import app.push.subscription.MessageHolder;
import app.push.subscription.RouteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying the messages of a message holder.
 *
 * @param <T> holder of messages
 */
public abstract class SectionAdapter<T extends MessageHolder> extends BaseSectionAdapter<T> {
    /**
     * Replaced wholesale on each reload rather than mutated, under the adapter's lock.
     */
    public List<RouteMessage> parts = new ArrayList<>();
    public PartsProvider partsProvider;

    public SectionAdapter(Context context, T holder, PartsProvider partsProvider) {
        super(context, holder);
        this.partsProvider = partsProvider;
    }

    @Override
    public synchronized int getCount() {
        return parts.size();
    }

    @Override
    public synchronized void setHolder(T holder) {
        this.holder = holder;
        reload();
    }

    public synchronized void reload() {
        // onReload runs after parts has been replaced and while the lock is still held.
        parts = partsProvider.getParts(holder);
        onReload();
    }

    public abstract void onReload();

    public interface PartsProvider {
        List<RouteMessage> getParts(MessageHolder holder);
    }
}
