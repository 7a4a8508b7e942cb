package app.rss.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.talnolor.data.rss.RssSyncService;

import java.util.List;

/**
 * Loads the list of news channels: the stored channels at once, and all channels anew through the
 * sync service, which reports its end by the "rsssyncservice_result_available" broadcast.
 */
public class ChannelListFetcher implements Fetcher<List<RssChannel>> {
    public final Context context;
    public final RssStore store;

    public ChannelListFetcher(Context context) {
        this.context = context.getApplicationContext();
        this.store = new RssStore(context);
    }

    public RssStore getRssStore() {
        return store;
    }

    @Override
    public void fetch(List<RssChannel> current, FetchListener listener) {
        if (!fetch(listener) && listener != null) {
            listener.showResult(null, null);
        }
    }

    /**
     * Starts the sync of all channels; the listener is told when it has ended.
     *
     * @return whether the sync could be started
     */
    public boolean fetch(FetchListener listener) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        BroadcastReceiver receiver = null;
        if (listener != null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    manager.unregisterReceiver(this);
                    listener.showResult(null, null);
                }
            };
            manager.registerReceiver(receiver, new IntentFilter("rsssyncservice_result_available"));
        }
        boolean started = false;
        try {
            started = context.startService(new Intent(context, RssSyncService.class)) != null;
        } finally {
            if (!started && receiver != null) {
                manager.unregisterReceiver(receiver);
            }
        }
        return started;
    }
}
