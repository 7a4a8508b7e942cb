package app.request.input;

import app.connection.ConnectionRequest;
import app.datetime.DateTimePickerDialogFragment;
import app.events.request.LocationChangeListener;
import app.events.request.ObservableState;
import app.push.subscription.TalnolorDateTime;
import app.request.input.combined.CombinedDateTimeDepartureBuilder;
import app.request.input.datetime.DateTimeInput;
import app.request.input.filter.FilterSelector;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The trip planner's date, time and departure/arrival input together with its filters. It reads
 * and writes the request of the builder's holder, so a search started afterwards uses what the
 * input shows.
 */
public final class CombinedDateTimeDeparture implements DateTimeInput, FilterSelector {
    public final CombinedDateTimeDepartureBuilder builder;
    public final ObservableState<ConnectionRequest> requestHolder;
    /** Whether the user can change the time and mode. */
    public boolean enabled = true;

    public CombinedDateTimeDeparture(CombinedDateTimeDepartureBuilder builder, DefaultConstructorMarker marker) {
        this.builder = builder;
        this.requestHolder = builder.requestHolder;
    }

    /** The request's time; the current time when the request has none (a search for now). */
    @Override
    public TalnolorDateTime getTime() {
        ConnectionRequest request = requestHolder.getValue();
        return request != null && request.requestTime != null ? request.requestTime : new TalnolorDateTime();
    }

    /** Puts the time into the request, keeping whether it searches by departure or arrival. */
    @Override
    public void setTime(TalnolorDateTime time) {
        ConnectionRequest request = requestHolder.getValue();
        if (request == null) {
            return;
        }
        request.setDepartureTime(time, true);
        requestHolder.setValue(request);
    }

    /**
     * Called on resume and after each change of the stored request: the input shows the held
     * request and keeps no state of its own, so the request (its time and filters) stays as chosen.
     */
    @Override
    public void reset() {
    }

    /** Publishes the held request again so the header and the options shown follow it. */
    @Override
    public void refresh(boolean force) {
        ConnectionRequest request = requestHolder.getValue();
        if (request != null) {
            requestHolder.setValue(request);
        }
    }

    @Override
    public void setLocation(TalnolorDateTime time) {
        ConnectionRequest request = requestHolder.getValue();
        if (request == null) {
            return;
        }
        request.requestTime = time;
        requestHolder.setValue(request);
    }

    @Override
    public void updateView() {
        refresh(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setDepartureEnabled(boolean departure) {
        ConnectionRequest request = requestHolder.getValue();
        if (request == null) {
            return;
        }
        request.departure = departure;
        requestHolder.setValue(request);
    }

    /**
     * Opens the date and time dialog at the request's time and mode; the chosen ones go into the
     * request, and the planner is told as of a changed input.
     */
    @Override
    public void showPicker() {
        ConnectionRequest request = requestHolder.getValue();
        if (!enabled || request == null) {
            return;
        }
        DateTimePickerDialogFragment picker = new DateTimePickerDialogFragment(builder.screen, (time, departure) -> {
            ConnectionRequest changed = requestHolder.getValue();
            changed.setTime(time, !departure);
            requestHolder.setValue(changed);
            if (builder.locationListener != null) {
                builder.locationListener.onLocationChanged(LocationChangeListener.LocationSource.ANY);
            }
        }, getTime(), request.departure);
        builder.navigator.showAsDialog(picker);
    }
}
