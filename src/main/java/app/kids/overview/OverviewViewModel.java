package app.kids.overview;

import androidx.lifecycle.LiveData;

import app.push.subscription.ConnectionList;
import app.push.subscription.LoadState;
import app.push.subscription.Resource;
import app.core.util.lifecycle.SingleLiveEvent;

import h.p.r;
import h.p.s;
import h.p.z;

/**
 * Turns each Resource update into separate flags for the overview screen. Every field is rewritten
 * on every update.
 */
public class OverviewViewModel extends z {
    public final SingleLiveEvent<CharSequence> messageEvent = new SingleLiveEvent<>();
    public final r<Boolean> loading = new r<>();
    public final r<CharSequence> errorMessage = new r<>();
    public final r<Boolean> errorVisible = new r<>();
    public final r<ConnectionList> connections = new r<>();
    public final r<Boolean> hasResult = new r<>();
    public final r<Boolean> resultsVisible = new r<>();
    public final r<Boolean> contentEnabled = new r<>();
    public final r<Boolean> enabled = new r<Boolean>(true);

    public void observe(LiveData connectionFetchState) {
        connectionFetchState.g((s<Resource>) state -> {
            if (state != null) updateFrom(state);
        });
    }

    public final void updateFrom(Resource<ConnectionList> state) {
        connections.j(state.data);
        loading.j(state.status == LoadState.LOADING);
        errorMessage.j(state.message);
        // An error message is shown inline only when there is no data to show. With data still
        // present, the message goes out as a one-off event instead (see below).
        errorVisible.j(state.message != null && state.data == null);
        hasResult.j(state.status != LoadState.LOADING && state.data != null);
        resultsVisible.j(state.status != LoadState.ERROR && state.data != null);
        contentEnabled.j(state.status != LoadState.LOADING);
        // The event fires only for an error that still carries data. Example: a failed refresh
        // over an existing list keeps the list and shows the message once.
        if (state.status == LoadState.ERROR && state.data != null) {
            SingleLiveEvent<CharSequence> event = this.messageEvent;
            CharSequence message = state.message;
            event.pending.set(true);
            event.liveData.m(message);
        }
    }
}
