/*
 * Holds the connection and request pair and a loading flag for the overview screen, and cancels a
 * running update task when the view model is cleared.
 */
package app.tariff;

import android.os.AsyncTask;
import android.util.Pair;

import app.connection.ConnectionRequest;
import app.push.subscription.Connection;

import de.talnolor.tariff.TariffUpdateTask;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * ViewModel for the tariff overview.
 */
public class TariffViewModel extends ViewModel {

    public final MutableLiveData<Pair<Connection, ConnectionRequest>> tariffLiveData;

    public final MutableLiveData<Boolean> loadingLiveData;

    public TariffUpdateTask updateTask;

    public TariffViewModel() {
        this.tariffLiveData = new MutableLiveData<>();
        // Starts at false, so observers see a finished state before any result arrives.
        this.loadingLiveData = new MutableLiveData<>(false);
    }

    /**
     * Drops the task reference, marks loading done, then publishes the pair. setValue means this
     * must be called on the main thread.
     */
    public void setResult(Connection connection, ConnectionRequest connectionResult, boolean isShortDetailed) {
        updateTask = null;
        loadingLiveData.setValue(false);
        tariffLiveData.setValue(new Pair<>(connection, connectionResult));
    }

    @Override
    public void onCleared() {
        AsyncTask task = this.updateTask;
        if (task != null) {
            // cancel(true) may interrupt the thread running the task.
            task.cancel(true);
        }
    }
}
