/*
 * Connects a lifecycle owner to the in-process NavigationService. On start it binds, on stop it
 * unbinds, and on destroy it removes itself from the owner's lifecycle. When a binding completes,
 * the service's navigation manager goes to the callback's onReady. These callbacks run only after
 * the object is added as an observer of an owner's lifecycle.
 */
package de.talnolor.navigation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.navigation.NavigationCallback;
import app.core.navigation.NavigationProvider;

/**
 * Binds to the {@link NavigationService} while the lifecycle owner is started and hands the
 * service's navigation manager to the connection callback.
 */
public class NavigationManagerProvider$ServiceBindingLifecycleObserver implements ServiceConnection, LifecycleObserver {
    public LifecycleOwner lifecycleOwner;
    public final Context context;
    public final NavigationCallback connectionCallback;

    public NavigationManagerProvider$ServiceBindingLifecycleObserver(Context context, NavigationCallback connectionCallback, NavigationProvider provider) {
        this.context = context;
        this.connectionCallback = connectionCallback;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        // BIND_AUTO_CREATE creates the service if it isn't running, so a bind alone runs its
        // onCreate and builds the navigator, without any foreground start.
        context.bindService(new Intent(context, NavigationService.class), this, Context.BIND_AUTO_CREATE);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // Undoes the bind made in onStart, so the service can end once nothing else keeps it
        // started or bound.
        context.unbindService(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(LifecycleOwner lifecycleOwner) {
        lifecycleOwner.getLifecycle().removeObserver(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Only a binder from the same process is a LocalBinder, so any other binder is rejected
        // before the cast.
        if (!(service instanceof NavigationService.LocalBinder)) {
            throw new IllegalArgumentException("Unexpected binder "+service.getClass().getName());
        }

        NavigationService.LocalBinder binder = (NavigationService.LocalBinder) service;
        // The service's onCreate runs before onBind, so navigator is already set here.
        connectionCallback.onReady(binder.getService().navigator);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
