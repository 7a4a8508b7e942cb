/*
 * Runs route navigation as an Android service that bound clients and foreground starts share.
 * onCreate builds a RouteNavigationManager from the first favorites entry, starts its updates,
 * attaches a session listener and prepares a notification builder. onStartCommand later posts that
 * notification in the foreground. The listener keeps the notification text in step with progress,
 * starts the service in the foreground when navigation begins, and stops it when navigation ends
 * or arrives. Bound clients reach the same navigator through LocalBinder.
 */
package de.talnolor.navigation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.core.AppConfig;
import app.push.subscription.Connection;
import app.data.location.CacheEntry;
import app.data.location.CacheRegistry;
import app.data.location.ConnectionItem;
import app.data.location.FavoriteConnectionList;
import app.connection.ConnectionRequest;
import app.navigation.RouteNavigationManager;
import c.a.f0.navigation.NavigationEvent;
import c.a.f0.navigation.NavigationListener;
import c.a.f0.navigation.NavigationManager;
import app.net.http.PushUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.main.TalnolorApp;

import app.hci.util.HciUtils;

public class NavigationService extends Service {

    /**
     * Taken once when the class loads, so startForeground and every later notify reuse one id and
     * update the same notification instead of posting new ones.
     */
    public static final int notificationId = PushUtils.nextRequestId();

    /**
     * Set in onCreate, which Android runs before onStartCommand, onBind and any listener call that
     * reads these fields.
     */
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManagerCompat notificationManager;
    public NavigationManager navigator;
    public final SessionListener sessionListener = new SessionListener();

    /**
     * Starts the service only when the first favorites entry holds a connection that
     * HciUtils.isPast does not report as past. An empty list or a past connection starts nothing.
     * startForegroundService obliges the service to call startForeground soon, and onStartCommand
     * does that.
     */
    public static void startIfNavigating(Context context) {
        FavoriteConnectionList favorites = CacheRegistry.getFavorites();
        // Null when the favorites list has no first entry.
        Connection currentConnection = favorites.getFirst() != null ? favorites.getFirst().getValue() : null;
        if (currentConnection != null && !HciUtils.isPast(currentConnection)) {
            ContextCompat.startForegroundService(context, new Intent(context, NavigationService.class));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = NotificationManagerCompat.from(this);

        FavoriteConnectionList favorites = CacheRegistry.getFavorites();
        Connection currentConnection = favorites.getFirst() != null ? favorites.getFirst().getValue() : null;
        CacheEntry<Connection> favoritesFirst = favorites.getFirst();
        // The request is kept only when the first entry is a ConnectionItem; any other entry, or
        // none, gives null.
        ConnectionRequest currentConnectionRequest = (favoritesFirst instanceof ConnectionItem) ? ((ConnectionItem) favoritesFirst).getConnection() : null;
        navigator = new RouteNavigationManager(this, currentConnection, currentConnectionRequest);
        navigator.startUpdate(new NavigationManager.UpdateCallback() {
            @Override
            public void onUpdated() {
                // The mode is read on each update, so in background mode every update calls
                // startNavigation again; in other modes this callback does nothing.
                if(AppConfig.instance.getNavigationMode() == MainConfig.NavigationMode.BACKGROUND) {
                    navigator.startNavigation(null);
                }
            }

            @Override
            public void onError(CharSequence error) {

            }
        });
        navigator.addListener(sessionListener);

        Intent showNavigationIntent = new Intent("de.talnolor.android.action.SHOW_NAVIGATION", null, this, TalnolorApp.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing TalnolorApp activity instead of stacking
        // a new one on top.
        showNavigationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE keeps the wrapped intent fixed; newer Android versions require an
        // explicit mutability flag on a PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 10, showNavigationIntent, PendingIntent.FLAG_IMMUTABLE);

        // create notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O, so the channel is created only
            // there; earlier versions ignore the channel id given to the builder below.
            String channelName = getString(R.string.haf_navigation);
            NotificationManager systemNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("talnolor-navigate-channel", channelName, NotificationManager.IMPORTANCE_HIGH);
            if (systemNotificationManager != null) {
                systemNotificationManager.createNotificationChannel(channel);
            }
        }
        // Uses the same channel id as the channel created above.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "talnolor-navigate-channel");
        notificationBuilder.setColor(ContextCompat.getColor(this, de.talnolor.common.R.color.haf_primary));
        notificationBuilder.setContentTitle(getText(R.string.haf_navigation));
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setShowWhen(false);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setSmallIcon(de.talnolor.android.R.drawable.haf_push_info_icon);
        // Progress updates call notify many times, and this makes only the first posting alert the
        // user.
        notificationBuilder.setOnlyAlertOnce(true);
        this.notificationBuilder = notificationBuilder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Whoever still holds the navigator no longer reaches this service, and its guidance stops.
        navigator.removeListener(sessionListener);
        navigator.stopNavigation(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The builder was filled in onCreate; onProgress may have set a content text on it before
        // this runs.
        Notification notification = notificationBuilder.build();
        startForeground(notificationId, notification);
        // If the system kills the process, the service isn't recreated; it only comes back through
        // another start or bind.
        return START_NOT_STICKY;
    }

    public class SessionListener implements NavigationListener {

        public SessionListener() {

        }

        @Override
        public void onProgress(int section, int total) {
            // Reads the navigator's current connection on each progress call, so the text follows
            // connection updates.
            String text = HciUtils.getNavigationBannerText(NavigationService.this, navigator.connection, section, total);
            notificationBuilder.setContentText(text);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }

        @Override
        public boolean onEvent(NavigationEvent event) {
            switch (event) {
                case NAVIGATION_STARTED:
                    // Starting navigation starts this service again as a foreground service, so
                    // onStartCommand posts the notification again.
                    ContextCompat.startForegroundService(getApplicationContext(), new Intent(getApplicationContext(), NavigationService.class));
                    break;
                case NAVIGATION_STOPPED:
                case DESTINATION_REACHED:
                    // Stopping or reaching the destination removes the notification and stops the
                    // service. Clients that are still bound keep it alive until they unbind.
                    stopForeground(true);
                    stopSelf();
                    break;
            }

            return false;
        }
    }


    public class LocalBinder extends Binder {

        /**
         * Hands out the running instance directly, which works only for clients in the same
         * process.
         */
        public NavigationService getService() {
            return NavigationService.this;
        }
    }

}
