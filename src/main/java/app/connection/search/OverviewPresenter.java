/*
 * Drives the simple trip overview. Each search goes through a single ConnectionLoader, whose
 * outcome reaches state.result through ResultListener as a loading, success or error resource.
 * refresh replaces the loader and loadMore pages it, while the time picker changes the request's
 * time and then calls refresh. The constructor fills the request texts at once, so they show
 * before any search has run.
 */
package app.connection.search;

import android.app.TimePickerDialog;
import android.content.Context;

import java.util.Calendar;

import app.connection.ConnectionListener;
import app.connection.ConnectionLoader;
import app.connection.ConnectionRequest;
import app.connection.EmptyConnectionListener;
import app.core.AppComponents;
import app.connection.kidsnav.KidsNavigationScreen;
import app.events.request.RequestError;
import app.hci.util.HciUtils;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.push.subscription.Resource;
import app.push.subscription.TalnolorDateTime;
import app.ui.base.BaseFragment;
import app.core.TalnolorBaseActivity;

/**
 * The actions of the simple trip overview: search the request, earlier and later trips, pick the
 * time, open a trip. Results and errors go to the state's result.
 */
public class OverviewPresenter {
    public final AppComponents components;
    public final OverviewState state;
    public ConnectionRequest request;
    public ConnectionLoader loader;

    public OverviewPresenter(AppComponents components, OverviewState state, ConnectionRequest request) {
        this.components = components;
        this.state = state;
        this.request = request;
        state.getRequestModel().update(components.getContext(), request);
    }

    /** Searches the request again from the start. */
    public void refresh() {
        // Only one loader is kept. The old one is cancelled before a new one is made for the
        // request as it is now.
        if (loader != null) {
            loader.cancel();
        }
        state.getRequestModel().update(components.getContext(), request);
        loader = HciUtils.createConnectionDataSource(components.getContext(), request);
        // When no data source can be made, the result is left untouched and loader stays null. A
        // later loadMore then tries refresh again.
        if (loader == null) {
            return;
        }
        loader.addListener(new ResultListener());
        ConnectionList current = state.result.getValue() != null ? state.result.getValue().data : null;
        // The loading resource carries the list already shown, so the rows stay visible while the
        // new search runs.
        state.result.postValue(Resource.loading(current));
        loader.restart();
    }

    public void loadMore(boolean later) {
        // With no loader yet, an earlier or later request falls back to a full search.
        if (loader == null) {
            refresh();
        } else if (later) {
            loader.loadLater();
        } else {
            loader.loadEarlier();
        }
    }

    /** A time picker for the request's time; the new time searches again. */
    public void showDateTimePicker(BaseFragment fragment, boolean departure) {
        Context context = fragment.requireContext();
        Calendar calendar = Calendar.getInstance();
        // Without a request time, the picker opens at the current time.
        if (request.requestTime != null) {
            calendar.setTimeInMillis(request.requestTime.getMillis());
        }
        new TimePickerDialog(context, (view, hour, minute) -> {
            Calendar chosen = Calendar.getInstance();
            // The new time starts from the request's date, so only the hour and minute change. For
            // example, a request at 14:05 with 09:30 picked becomes 09:30 on that same day.
            chosen.setTimeInMillis(calendar.getTimeInMillis());
            chosen.set(Calendar.HOUR_OF_DAY, hour);
            chosen.set(Calendar.MINUTE, minute);
            request.setTime(new TalnolorDateTime().setMillis(chosen.getTimeInMillis()), !departure);
            refresh();
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    public void showConnectionDetails(BaseFragment fragment, Connection connection) {
        components.getNavigator().navigateTo(new KidsNavigationScreen(components, connection), fragment, TalnolorBaseActivity.MODE_FORWARD);
    }

    /** Hands the loader's outcome to the state. */
    public class ResultListener extends EmptyConnectionListener {
        @Override
        public void onActionStarted(ConnectionListener.ConnectionAction action, ConnectionList list) {
            // A list that carries the server's error is that error.
            RequestError error = list != null ? list.getQuery() : null;
            // A query object whose hasError is false is treated as an ordinary result.
            if (error != null && error.hasError()) {
                onError(error);
                return;
            }
            state.result.postValue(Resource.success(list));
        }

        @Override
        public void onError(RequestError error) {
            ConnectionList current = state.result.getValue() != null ? state.result.getValue().data : null;
            // The error resource keeps the last list, so the rows stay visible under the message.
            state.result.postValue(Resource.error(app.util.AppUtils.getErrorText(components.getContext(), error), current));
        }
    }
}
