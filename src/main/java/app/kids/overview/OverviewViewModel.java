/*
 * Turns a stream of Resource<ConnectionList> fetch states into separate LiveData values that the
 * overview screen binds to. observe registers a permanent observer on the source, skipping null
 * states. updateFrom derives the loading, error, paging and enable flags from each state's status,
 * data and message.
 */
package app.kids.overview;

import androidx.lifecycle.LiveData;

import app.push.subscription.ConnectionList;
import app.push.subscription.LoadState;
import app.push.subscription.Resource;
import app.main.util.live.SingleLiveEvent;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

public class OverviewViewModel extends ViewModel {
    public final SingleLiveEvent<CharSequence> messageEvent = new SingleLiveEvent<>();
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public final MutableLiveData<CharSequence> errorMessage = new MutableLiveData<>();
    public final MutableLiveData<Boolean> errorVisible = new MutableLiveData<>();
    public final MutableLiveData<ConnectionList> connections = new MutableLiveData<>();
    public final MutableLiveData<Boolean> hasResult = new MutableLiveData<>();
    public final MutableLiveData<Boolean> resultsVisible = new MutableLiveData<>();
    public final MutableLiveData<Boolean> contentEnabled = new MutableLiveData<>();
    /**
     * Starts true and is not changed anywhere in this class.
     */
    public final MutableLiveData<Boolean> enabled = new MutableLiveData<Boolean>(true);

    public void observe(LiveData connectionFetchState) {
        connectionFetchState.observeForever((Observer<Resource>) state -> {
            if (state != null) updateFrom(state);
        });
    }

    public final void updateFrom(Resource<ConnectionList> state) {
        // postValue lets this run off the main thread, but if several states arrive before
        // delivery, observers see only the last value of each field.
        connections.postValue(state.data);
        loading.postValue(state.status == LoadState.LOADING);
        errorMessage.postValue(state.message);
        // Example: status ERROR with data and a message gives errorVisible false, hasResult true
        // and resultsVisible false, and the message is sent as a one-off event instead.
        errorVisible.postValue(state.message != null && state.data == null);
        hasResult.postValue(state.status != LoadState.LOADING && state.data != null);
        resultsVisible.postValue(state.status != LoadState.ERROR && state.data != null);
        contentEnabled.postValue(state.status != LoadState.LOADING);
        if (state.status == LoadState.ERROR && state.data != null) {
            SingleLiveEvent<CharSequence> event = this.messageEvent;
            CharSequence message = state.message;
            event.pending.set(true);
            event.postValue(message);
        }
    }
}
