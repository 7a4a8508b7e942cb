package app.tariff;

import android.os.AsyncTask;
import android.util.Pair;

import app.connection.ConnectionRequest;
import app.push.subscription.Connection;

import de.talnolor.tariff.TariffUpdateTask;

import h.p.r;
import h.p.z;

/**
 * ViewModel for the tariff overview.
 */
public class TariffViewModel extends z {

    public final r<Pair<Connection, ConnectionRequest>> tariffLiveData;

    public final r<Boolean> loadingLiveData;

    public TariffUpdateTask updateTask;

    public TariffViewModel() {
        this.tariffLiveData = new r<>();
        this.loadingLiveData = new r<>(false);
    }

    public void setResult(Connection connection, ConnectionRequest connectionResult, boolean isShortDetailed) {
        // The task reference is cleared first, so a later b() call does not cancel a task that has
        // already finished.
        updateTask = null;
        loadingLiveData.m(false);
        tariffLiveData.m(new Pair<>(connection, connectionResult));
    }

    @Override
    public void b() {
        // Cancels the running update task with interruption allowed. Does nothing when no task is
        // set.
        AsyncTask task = this.updateTask;
        if (task != null) {
            task.cancel(true);
        }
    }
}
