/*
 * Lifecycle observer that, at each ON_START of an owner it observes, syncs push data through a
 * push client built with an HttpRequester, reporting to a PushUpdateNotifier holding this
 * listener.
 */
package de.talnolor.ui.notification.viewmodel;

import android.content.Context;

import app.net.http.PushUtils;
import app.net.http.HttpRequester;
import app.push3.PushStorage;
import app.push.center.PushUpdateNotifier;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class PushUpdateListener implements LifecycleObserver {

    public Context context;

    public PushUpdateListener(Context context) {
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Skipped when PushStorage holds no ids.
        if (!PushStorage.getIds(context).isEmpty()) {
            PushUtils.createPushClient(context, new HttpRequester(context)).syncPush(new PushUpdateNotifier(this), false);
        }
    }
}
