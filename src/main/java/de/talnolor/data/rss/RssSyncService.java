package de.talnolor.data.rss;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.util.Xml;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.net.http.Cancellable;
import app.rss.storage.RssChannel;
import app.rss.storage.RssStore;
import app.rss.storage.RssSyncRunnable;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * Synchronises the news channels in the background: loads the channel list and every channel
 * into the local store (see {@link RssSyncRunnable}), one sync at a time. Its end is told by the
 * local broadcast "rsssyncservice_result_available" with "extra_result_status" 1 (done),
 * 0 (failed, with "extra_result_message") or 2 (cancelled); a channel that could not be loaded is
 * told by "rsssyncservice_error" with the message and "extra_channel_id".
 */
public class RssSyncService extends Service {
    public static final String ACTION_RESULT = "rsssyncservice_result_available";
    public static final String ACTION_ERROR = "rsssyncservice_error";
    public static final String EXTRA_STATUS = "extra_result_status";
    public static final String EXTRA_MESSAGE = "extra_result_message";
    public static final String EXTRA_CHANNEL = "extra_channel_id";

    /** The store the sync writes the channels into. */
    public RssStore store;
    /** The request now loading, so that stopping the service can cancel it. */
    public Cancellable requester;

    private Thread worker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        if (worker == null || !worker.isAlive()) {
            worker = new Thread(new RssSyncRunnable(this), "rss-sync");
            worker.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Cancellable running = requester;
        if (running != null) {
            running.cancel();
        }
        super.onDestroy();
    }

    /**
     * Tells of an error: a fatal one ends the sync as failed, any other (one channel not loaded)
     * is only reported.
     */
    public void showError(String message, String channelId, boolean fatal) {
        Log.w("RssSyncService", message + (channelId != null ? " (" + channelId + ")" : ""));
        if (fatal) {
            broadcastResult(0, message);
            stopSelf();
        } else {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_ERROR)
                    .putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_CHANNEL, channelId));
        }
    }

    /** Ends a cancelled sync. */
    public void stopSync() {
        broadcastResult(2, null);
        stopSelf();
    }

    /** Ends a sync that ran through (its result was broadcast by the sync itself). */
    public void finishSync() {
        requester = null;
        stopSelf();
    }

    private void broadcastResult(int status, String message) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_RESULT)
                .putExtra(EXTRA_STATUS, status).putExtra(EXTRA_MESSAGE, message));
    }

    /**
     * A piece of work on the synchronised channels, run in the background; manual when the user
     * asked for it.
     */
    public abstract static class SyncTask {
        public final boolean isManual;

        public SyncTask(boolean isManual) {
            this.isManual = isManual;
        }

        /** The work; runs off the main thread. */
        public abstract void sync();

        /** Runs the work in the background. */
        public void execute(Context context) {
            new Thread(() -> {
                try {
                    sync();
                } catch (RuntimeException e) {
                    Log.e("RssSyncService", "sync task failed", e);
                }
            }, "rss-sync-task").start();
        }
    }

    /**
     * Reads the channel list:
     * {@code <channels><channel id="" name="" url="" pushid="" subscribable="true|false"
     * autodisplay="true|false" autosubscribe="true|false" showmessagecount="true|false"/>...</channels>};
     * each channel goes into the target list in the list's order. failed is set where the text is
     * not such a list.
     */
    public static class ChannelParser {
        public final List<RssChannel> target;
        public boolean failed;

        public ChannelParser(List<RssChannel> target) {
            this.target = target;
        }

        public void parse(byte[] data) throws Exception {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(data), "UTF-8");
            boolean root = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("channels".equals(parser.getName())) {
                    root = true;
                } else if (root && "channel".equals(parser.getName())) {
                    String id = parser.getAttributeValue(null, "id");
                    String url = parser.getAttributeValue(null, "url");
                    if (id == null || url == null) {
                        failed = true;
                        continue;
                    }
                    RssChannel channel = new RssChannel(parser.getAttributeValue(null, "name"), url, id);
                    channel.pushId = parser.getAttributeValue(null, "pushid");
                    channel.subscribable = "true".equals(parser.getAttributeValue(null, "subscribable"));
                    channel.automaticDisplay = "true".equals(parser.getAttributeValue(null, "autodisplay"));
                    channel.autoSubscribed = "true".equals(parser.getAttributeValue(null, "autosubscribe"));
                    channel.showMessageCount = !"false".equals(parser.getAttributeValue(null, "showmessagecount"));
                    target.add(channel);
                }
            }
            if (!root) {
                failed = true;
            }
        }
    }

    /**
     * Takes the channels of a push server's channel list as its parser reads them: one call of
     * {@link #onChannel} a channel, {@link #onError} where the list is damaged.
     */
    public static class PushListHandler {
        public final List<RssChannel> target;
        public boolean failed;

        public PushListHandler(List<RssChannel> target) {
            this.target = target;
        }

        /** A channel of the list: its id, name, feed address and push id. */
        public void onChannel(String id, String name, String url, String pushId) {
            if (id == null || url == null) {
                failed = true;
                return;
            }
            RssChannel channel = new RssChannel(name, url, id);
            channel.pushId = pushId;
            channel.subscribable = pushId != null;
            target.add(channel);
        }

        /** The list could not be read. */
        public void onError() {
            failed = true;
        }
    }
}
