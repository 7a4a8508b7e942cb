/*
 * Foreground service that downloads queued network maps one at a time; the head of networkMapQueue
 * is the current download. processNextDownload starts a TileArchiveUpdater for the head with a
 * DownloadCallback, whose events post runnables to mainHandler. These update the progress
 * notification, the per-map percentages and the registered listeners. completeCurrentDownload
 * removes the head and calls processNextDownload again, which stops the service once the queue is
 * empty. Clients reach the instance through LocalBinder.
 */
package de.talnolor.maps;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.livemap.marker.TileArchiveUpdater;
import app.map.overlay2.NetworkMap;
import app.callback2.ClockListener;
import app.events.request.RequestError;
import app.net.http.PushUtils;

import de.talnolor.common.R;
import de.talnolor.main.TalnolorApp;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Builder;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.hci.util.HciUtils;

public final class NetworkMapService extends Service {

    /**
     * Fixed for the class's lifetime and used by the foreground progress notification; error
     * notifications take fresh ids so they do not replace it.
     */
    public static final int NOTIFICATION_ID = PushUtils.nextRequestId();

    public Builder notificationBuilder;
    public NotificationManagerCompat notificationManager;

    /**
     * The head is the map being downloaded; it stays queued until completeCurrentDownload removes
     * it.
     */
    public final LinkedList<NetworkMap> networkMapQueue = new LinkedList<>();
    /**
     * Maps a map id to its last percent. An entry is added on progress and removed when that map
     * completes, and listeners receive this map object itself.
     */
    public Map<String, Integer> downloadProgress = new LinkedHashMap<>();

    /**
     * Download callbacks post here, so the updates they trigger run on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public List<NetworkMapListener> listeners = new ArrayList<>();
    /**
     * Downloads completed since the queue last ran empty; together with the queue size it forms
     * the "n of m" notification text.
     */
    public int finishedCount;
    public boolean downloading;

    public TileArchiveUpdater downloadTask;

    @Override
    public void onCreate() {
        super.onCreate();

        notificationBuilder = createNotificationBuilder(true, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The running download no longer reports, and results already posted are dropped: both
        // would take the head from the queue emptied below.
        if (downloadTask != null) {
            downloadTask.callback = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        while (!networkMapQueue.isEmpty()) {
            NetworkMap networkMap = networkMapQueue.remove();
            networkMap.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // processNextDownload calls startService for every download, so each download begins by
        // putting the service in the foreground with the progress builder.
        startForeground(NOTIFICATION_ID, notificationBuilder.build());
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * ongoing makes the notification persistent, and downloadProgress adds an empty 0-of-100 bar.
     * The progress notification uses true/true and error notifications false/false. Each call also
     * reassigns notificationManager.
     */
    public final Builder createNotificationBuilder(boolean downloadProgress, boolean ongoing) {
        String channelId = "talnolor-networkmaps-channel";
        // Notification channels exist only from Android O on; recreating an existing channel id
        // adds no second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.haf_nav_title_network_map);
            NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            if (service != null)
                service.createNotificationChannel(notificationChannel);
        }

        notificationManager = NotificationManagerCompat.from(this);
        Builder builder = new Builder(this, channelId);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        Intent toStack = new Intent("ACTION_SHOW_STACK", null, this, TalnolorApp.class)
                .putExtra("EXTRA_STACK", "networkmaps");
        // The fixed request code 10 with FLAG_UPDATE_CURRENT makes every builder share one
        // PendingIntent that opens the networkmaps stack.
        builder.setContentIntent(PendingIntent.getActivity(this, 10, toStack, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        builder.setSmallIcon(de.talnolor.android.R.drawable.haf_push_info_icon);
        builder.setOngoing(ongoing);
        // Progress updates re-notify under the same id many times; this keeps them from alerting
        // again.
        builder.setOnlyAlertOnce(true);

        if (downloadProgress) {
            builder.setProgress(100, 0, false);
        }

        return builder;
    }

    public final void processNextDownload() {
        // An empty queue ends the run: the foreground notification is removed, the service stops,
        // and the counter resets for the next batch.
        if (networkMapQueue.isEmpty()) {
            stopForeground(true);
            stopSelf();
            finishedCount = 0;
            return;
        }

        startService(new Intent(this, NetworkMapService.class));

        // element() reads the head without removing it; removal happens when the download
        // completes.
        final NetworkMap networkMap = networkMapQueue.element();

        downloading = true;

        updateNotification();
        // The size becomes the divisor for progress percentages.
        final int size = networkMap.getSize();
        TileArchiveUpdater downloadTask = new TileArchiveUpdater(this,
                new DownloadCallback(this, size, networkMap),
                new NetworkMapDownloadInfo(networkMap));
        downloadTask.start();
        this.downloadTask = downloadTask;
    }

    public final void updateNotification() {
        Builder builder = notificationBuilder;
        NetworkMap networkMap = kotlin.collections.CollectionsKt.firstOrNull(networkMapQueue);
        builder.setLargeIcon(networkMap != null ? networkMap.getLargeIcon(this) : null);
        // Example: two maps finished and three still queued, including the current one, gives
        // position 3 of 5.
        builder.setContentText(getString(R.string.haf_network_downloading_message,
                finishedCount + 1,
                networkMapQueue.size() + finishedCount)
        );
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * Adapts a NetworkMap to the updater's request. A map named x yields x.zip from getTileName
     * and x.png from getArchiveName, and a null name throws NullPointerException.
     */
    public static final class NetworkMapDownloadInfo implements TileArchiveUpdater.ArchiveRequest {

        private final NetworkMap networkMap;

        public NetworkMapDownloadInfo(NetworkMap networkInfo2) {
            networkMap = networkInfo2;
        }

        @Override
        public boolean isOnline() {
            return networkMap.isOnline();
        }

        @Override
        public String getTileName() {
            String name = networkMap.getName();
            Objects.requireNonNull(name);
            return name + ".zip";
        }

        @Override
        public String getArchiveName() {
            String name = networkMap.getName();
            Objects.requireNonNull(name);
            return name + ".png";
        }

        @Override
        public int getBufferSize() {
            return networkMap.getSize();
        }

        @Override
        public String getUrl() {
            return networkMap.getZipUri();
        }
    }

    /**
     * Carries updater events for one map back to the service; each event posts a runnable to
     * mainHandler.
     */
    public static final class DownloadCallback implements ClockListener {

        private final int size;
        private final NetworkMap networkMap;
        private final NetworkMapService service;

        public DownloadCallback(NetworkMapService networkMapService, int size, NetworkMap networkMap) {

            service = networkMapService;
            this.size = size;
            this.networkMap = networkMap;
        }

        @Override
        public void onSuccess(RequestError error) {
            // A cancelled download shows no error notification, but the result is still posted so
            // the queue moves on.
            if (error.errorCode != RequestError.ErrorCode.CANCELLED) {
                // Notify error
                Builder builder = service.createNotificationBuilder(false, false);
                builder.setLargeIcon(networkMap.getLargeIcon(service));
                builder.setContentText(HciUtils.getErrorMessage(service, error));
                // Show errors with a new notification
                if (service.notificationManager != null)
                    service.notificationManager.notify(PushUtils.nextRequestId(), builder.build());
            }
            service.mainHandler.post(new ResultRunnable(this, error));
        }

        @Override
        public void onFinish() {
            // Completion with removed set, so listeners also get onNetworkMapRemoved for this map.
            service.mainHandler.post(new RemoveAndNotifyRunnable(this));
        }


        @Override
        public void onTick(long downloadedBytes) {
            // Integer percent of size. Example: downloadedBytes = 2,500,000 with size 10,000,000
            // gives 25.
            long percent = downloadedBytes * 100 / size;
            service.mainHandler.post(new ProgressRunnable(this, percent));
        }

    }

    public static final class ResultRunnable implements Runnable {
        private final DownloadCallback callback;
        private final RequestError error;

        public ResultRunnable(DownloadCallback downloadCallback, RequestError requestError) {
            callback = downloadCallback;
            error = requestError;
        }

        public final void run() {
            // Listeners learn the result before the head is removed; the queue then moves on
            // without onNetworkMapRemoved.
            Iterator it = callback.service.listeners.iterator();
            while (it.hasNext()) {
                ((NetworkMapListener) it.next()).onFinished(error);
            }

            completeCurrentDownload(callback.service, false);
        }
    }

    public static final class RemoveAndNotifyRunnable implements Runnable {
        private final DownloadCallback callback;

        public RemoveAndNotifyRunnable(DownloadCallback downloadCallback) {
            callback = downloadCallback;
        }

        public final void run() {
            completeCurrentDownload(callback.service, true);
        }
    }

    public static final class ProgressRunnable implements Runnable {
        private final DownloadCallback callback;
        private final long progress;

        public ProgressRunnable(DownloadCallback callback, long progress) {
            this.callback = callback;
            this.progress = progress;
        }

        public final void run() {
            NetworkMapService service = callback.service;
            // Sets the bar; updateNotification then rebuilds the notification with fresh text and
            // posts it.
            service.notificationBuilder.setProgress(100, (int) progress, false);
            service.updateNotification();
            // Overwrites the previous percent for this map id before listeners receive the whole
            // map.
            service.downloadProgress.put(callback.networkMap.getId(), (int) progress);
            Iterator it = (callback.service.listeners).iterator();
            while (it.hasNext()) {
                ((NetworkMapListener) it.next()).onDownloadMapChanged(callback.service.downloadProgress);
            }
        }
    }

    public static final void completeCurrentDownload(NetworkMapService service, boolean removed) {
        // Counting before removal keeps the total steady: 0 finished with 3 queued shows 1 of 3,
        // then 1 finished with 2 queued shows 2 of 3.
        service.finishedCount++;
        service.downloading = false;
        // remove() throws on an empty queue; onDestroy drops the posted runnables so none reach
        // this after the queue is cleared.
        NetworkMap networkMap = service.networkMapQueue.remove();
        service.downloadProgress.remove(networkMap.getId());
        Iterator iterator = service.listeners.iterator();

        while (iterator.hasNext()) {
            NetworkMapListener listener = (NetworkMapListener) iterator.next();
            listener.onDownloadMapChanged(service.downloadProgress);
            if (removed) {
                listener.onNetworkMapRemoved(networkMap.getId());
            }
        }

        // Moves straight on to the next queued map, or stops the service when none is left.
        service.processNextDownload();
    }

    /**
     * The service calls these from runnables run by mainHandler.
     */
    public interface NetworkMapListener {

        void onDownloadMapChanged(Map<String, Integer> progress);

        void onNetworkMapRemoved(String mapId);

        void onFinished(RequestError error);
    }

    public final class LocalBinder extends Binder {

        /**
         * Returns the running service itself, so bound clients in the same process use its fields
         * and methods directly.
         */
        public NetworkMapService getService() {
            return NetworkMapService.this;
        }
    }
}
