/*
 * Fetches a tariff for each connection on a background thread and sets it on that connection. The
 * constructor registers the task as an observer of the owner's lifecycle. When the owner is
 * destroyed, the task is cancelled. Both onPostExecute and onCancelled remove the observer again.
 * Only onPostExecute tells the listener.
 */
package de.talnolor.tariff;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.push.subscription.Connection;
import app.push.subscription.PushAboOptions;
import app.push.subscription.TalnolorDateTime;
import app.tariff2.TariffRequestHandler;
import app.tariff2.TariffRequestParams;

/**
 * Fetches the current tariff of a connection in the background (a tariff search from its start to
 * its destination at its departure) and gives it to the connection. Stops when the owner's
 * lifecycle ends.
 */
public class TariffUpdateTask extends AsyncTask<Connection, Void, Boolean> implements LifecycleObserver {

    /**
     * Told when the update is done, with whether the connection got a tariff.
     */
    public interface OnUpdateListener {
        void onUpdated(boolean updated);
    }

    public final LifecycleOwner owner;
    public final Context context;
    public final OnUpdateListener listener;

    public TariffUpdateTask(LifecycleOwner owner, Context context, OnUpdateListener listener) {
        this.owner = owner;
        // Only the application context is kept, so a passed activity is not held while the request
        // runs.
        this.context = context.getApplicationContext();
        this.listener = listener;
        // The task registers in the constructor, so the owner's destruction cancels it even before
        // execute is called.
        owner.getLifecycle().addObserver(this);
    }

    @Override
    protected Boolean doInBackground(Connection... connections) {
        boolean updated = false;
        for (Connection connection : connections) {
            // Null connections, connections without sections and connections with a missing end
            // stop are skipped. Once the task is cancelled, the loop still runs to its end but
            // skips every remaining connection.
            if (isCancelled() || connection == null || connection.getSectionCount() == 0
                    || connection.getDepartureStop() == null || connection.getArrivalStop() == null) {
                continue;
            }
            TalnolorDateTime departure = app.util.AppUtils.getStopDateTime(connection, connection.getSection(0), true);
            TariffRequestParams params = new TariffRequestParams(connection.getDepartureStop().getLocation(),
                    connection.getArrivalStop().getLocation(), departure, null);
            // A new handler is made for each connection.
            TariffRequestHandler handler = new TariffRequestHandler(context);
            // An exception skips only this connection, and the loop goes on with the rest.
            try {
                // The request's doInBackground is called directly, so the request runs on this
                // task's thread and its result comes back here.
                Object result = handler.new TariffTask(params).doInBackground();
                // Only a PushAboOptions result is applied. The second check keeps a request that
                // ended after cancellation from changing the connection.
                if (result instanceof PushAboOptions && !isCancelled()) {
                    connection.setTariff((PushAboOptions) result);
                    updated = true;
                }
            } catch (Exception ignored) {
                // the connection keeps the tariff it has
            }
        }
        // The result is true if at least one connection got a tariff.
        return updated;
    }

    @Override
    protected void onPostExecute(Boolean updated) {
        owner.getLifecycle().removeObserver(this);
        if (listener != null) {
            // A null result counts as false.
            listener.onUpdated(updated != null && updated);
        }
    }

    @Override
    protected void onCancelled(Boolean updated) {
        // After cancellation, the listener is not told.
        owner.getLifecycle().removeObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onOwnerDestroyed() {
        // cancel(true) may interrupt the running request. Afterwards, onCancelled runs instead of
        // onPostExecute.
        cancel(true);
    }
}
