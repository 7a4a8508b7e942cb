/*
 * Turns one trip request LiveData into the many LiveData values the request header binds to. The
 * constructor picks the source (the given one, or the request store's live value), feeds it into
 * current, and derives the texts and flags from current, or from loading, with
 * Transformations.map, so each recomputes whenever current changes while it is observed. The
 * selection, focus, loading and search flags are plain MutableLiveData that callers set
 * themselves. refresh and its three variants push the source's present value into current again,
 * and three of them first reset one flag.
 */
package app.tripplanner.search.viewmodel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import app.connection.ConnectionRequest;
import app.connection.ConnectionRequestStore;
import app.tripplanner.search.model.RequestState;
import de.talnolor.data.Location;
import kotlin.jvm.functions.Function0;

/**
 * What the trip request header shows of the current request: the start and target texts and
 * descriptions, which field is selected, what can be pressed, the options summary, and the state
 * of the search (loading, triggered, finished).
 */
public class ConnectionRequestViewModel {
    /** The header's style: the full planner, or the compact one of the map (2). */
    public static final int STYLE_DEFAULT = 0;

    public final Context context;
    public final int style;
    public final LiveData<ConnectionRequest> request;
    /**
     * Mirror of request that the values derived from the request read; refresh can also set it
     * directly, so the header can be redrawn without the source changing.
     */
    public final MediatorLiveData<ConnectionRequest> current = new MediatorLiveData<>();

    public final MutableLiveData<Boolean> topLevel = new MutableLiveData<>(Boolean.TRUE);
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> searchFinished = new MutableLiveData<>();
    public final MutableLiveData<Boolean> searchTriggered = new MutableLiveData<>();
    public final MutableLiveData<RequestState> requestState = new MutableLiveData<>(RequestState.DEFAULT);
    public Function0<Integer> defaultIndexSupplier;

    public final LiveData<CharSequence> startText;
    public final LiveData<CharSequence> targetText;
    public final LiveData<CharSequence> startDescription;
    public final LiveData<CharSequence> targetDescription;
    /** The request's date and time, or "now" for a search from now on. */
    public final LiveData<CharSequence> dateTimeText;
    public final MutableLiveData<Boolean> isStartSelected = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> isTargetSelected = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> targetFocus = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> dateTimeFocus = new MutableLiveData<>(Boolean.FALSE);
    public final LiveData<Boolean> isDisabled;
    public final LiveData<Boolean> isSwitchVisible;
    public final LiveData<Boolean> isNowVisible;
    public final LiveData<Boolean> isSearchVisible;
    public final LiveData<Boolean> optionsChecked;
    public final LiveData<CharSequence> optionsSummary;
    public final LiveData<Boolean> isDescriptionVisible;
    public final LiveData<Boolean> isSwipeEnabled;
    public final MutableLiveData<kotlin.Pair<Integer, Object>> startTag;
    public final MutableLiveData<kotlin.Pair<Integer, Object>> targetTag;
    public final MutableLiveData<kotlin.Pair<Integer, Object>> currentPositionTag;

    public ConnectionRequestViewModel(Context context) {
        this(context, null, STYLE_DEFAULT);
    }

    /** The view model of the request of source, or of the current request without one. */
    public ConnectionRequestViewModel(Context context, LiveData<ConnectionRequest> source, int style) {
        this.context = context;
        this.style = style;
        // Without a source the view model follows the request store's live value; the derived
        // values below read current, not this field.
        this.request = source != null ? source : ConnectionRequestStore.INSTANCE.liveValue;
        // While current is observed, each new value of request is copied into it unchanged.
        current.addSource(request, current::setValue);
        startText = Transformations.map(current, r -> name(r != null ? r.start : null));
        targetText = Transformations.map(current, r -> name(r != null ? r.target : null));
        startDescription = Transformations.map(current, r -> description(r != null ? r.start : null));
        targetDescription = Transformations.map(current, r -> description(r != null ? r.target : null));
        // Date and time are joined with one space; a null request or a null request time falls
        // back to the now string resource.
        dateTimeText = Transformations.map(current, r -> r != null && r.requestTime != null
                ? r.requestTime.formatDate() + " " + r.requestTime.formatTime() : context.getString(de.talnolor.common.R.string.haf_date_now));
        // A null loading value counts as not loading, so the header is disabled only while loading
        // holds TRUE.
        isDisabled = Transformations.map(loading, l -> Boolean.TRUE.equals(l));
        isSwitchVisible = Transformations.map(current, r -> r != null && (r.start != null || r.target != null));
        isNowVisible = Transformations.map(current, r -> r != null && r.requestTime != null);
        isSearchVisible = Transformations.map(current, r -> r != null && r.isComplete());
        // Options count as chosen only when the map exists and has at least one entry.
        optionsChecked = Transformations.map(current, r -> r != null && r.options != null && !r.options.isEmpty());
        optionsSummary = Transformations.map(current, r -> r != null ? summary(r) : null);
        // A request without options gives an empty summary and a null request gives null; both
        // hide the description.
        isDescriptionVisible = Transformations.map(optionsSummary, s -> s != null && s.length() > 0);
        // The same LiveData object, so swiping is enabled exactly when the description is visible.
        isSwipeEnabled = isDescriptionVisible;
        // The three tags share this one view tag key and differ only in their name string.
        int key = de.talnolor.android.R.id.tag_drag_and_drop_snap_to_view;
        startTag = new MutableLiveData<>(new kotlin.Pair<>(key, "start"));
        targetTag = new MutableLiveData<>(new kotlin.Pair<>(key, "target"));
        currentPositionTag = new MutableLiveData<>(new kotlin.Pair<>(key, "currentPosition"));
    }

    public static CharSequence name(Location location) {
        return location != null ? location.getName() : null;
    }

    public CharSequence description(Location location) {
        return location != null ? context.getString(de.talnolor.android.R.string.haf_descr_start_station, location.getName()) : null;
    }

    /** The chosen options, as "key: value" pairs. */
    public static CharSequence summary(ConnectionRequest request) {
        // Example: options {via=X, walk=5} give "via: X, walk: 5", in the map's iteration order;
        // null or empty options give an empty string, never null.
        StringBuilder builder = new StringBuilder();
        if (request.options != null) {
            for (java.util.Map.Entry<String, Object> e : request.options.entrySet()) {
                // The separator goes before every entry but the first.
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(e.getKey()).append(": ").append(e.getValue());
            }
        }
        return builder.toString();
    }

    /** Shows the current request again. */
    public void refresh() {
        // Reads the source's present value and sets it on the mediator directly, so every derived
        // value recomputes even when the request is the same object.
        current.setValue(request.getValue());
    }

    public void refreshStart() {
        // The start field is marked unselected first, then current is set again from the source.
        isStartSelected.setValue(Boolean.FALSE);
        refresh();
    }

    public void refreshDestination() {
        isTargetSelected.setValue(Boolean.FALSE);
        refresh();
    }

    public void refreshRequest() {
        // Returns the screen to the editing state before showing the request again.
        requestState.setValue(RequestState.DEFAULT);
        refresh();
    }
}
