/*
 * A row for one journey of the ungrouped board. The constructor wraps the entry in its own board
 * info as a one-journey list, and builds two message adapters for the journey's stop. It then
 * hashes the row's identity and binds it once. bindContent derives the time texts, icon, platform,
 * stop name, cancellation and message flags from that info and the entry. The live data fields
 * pass the time and description texts on to the view, while the plain fields hold the rest.
 */
package app.stationboard.table;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import java.util.Collections;
import java.util.List;

import app.config.messages.MessageMapping;
import app.connection.details.StationBoardFooterData;
import app.journeyinfo.StationBoardInfo;
import app.push.subscription.AttributedPart;
import app.push.subscription.Stopover;
import de.talnolor.android.R;
import de.talnolor.ui.view.StopTimeView;

/**
 * A journey row of the ungrouped board: time, line, direction, platform, the stop (on boards of
 * several stops), cancellation and the journey's messages. The times are texts of the journey's
 * board info; bindContent renews them (countdowns change every minute).
 */
public class StationEntryItem extends StationTableEntry {
    public final Context context;
    public final AttributedPart entry;
    public final StationBoardInfo info;
    public final boolean showStopName;
    public View.OnClickListener clickListener;
    public boolean isExpanded;
    public int stopTimeMinWidth;
    public int lineNameMinWidth;
    public final MutableLiveData<StopTimeView.Update> timeViewFirst = new MutableLiveData<>();
    public final MutableLiveData<StopTimeView.Update> timeViewSecond = new MutableLiveData<>();
    public final MutableLiveData<String> contentDescription = new MutableLiveData<>();
    public final MutableLiveData<String> accessibilityDescription = new MutableLiveData<>();
    public Drawable stationIcon;
    public boolean hasIcon;
    public CharSequence stopInfo;
    public String platformDescription;
    public boolean hasPlatform;
    public boolean platformChanged;
    public String stopName;
    public boolean hasStopName;
    public boolean hasCancelState;
    public final StationBoardFooterData<Stopover> messageAdapter;
    public boolean hasMessages;
    public final StationBoardFooterData<Stopover> messageIconAdapter;
    public boolean hasMessageIcons;

    public StationEntryItem(Context context, AttributedPart entry, boolean departures, boolean showStopName) {
        this.context = context;
        this.entry = entry;
        this.showStopName = showStopName;
        this.info = new StationBoardInfo(context);
        // The info sees exactly this journey, which is why buildJourneyText is later asked for
        // index 0.
        List<AttributedPart> journeys = Collections.singletonList(entry);
        info.journeys = journeys;
        info.departures = departures;
        MessageMapping mapping = MessageMapping.getInstance(context);
        // The two adapters read different containers, "StationBoardJourney" and
        // "StationBoardJourneyInfo", for the same stop; the first backs hasMessages, the second
        // hasMessageIcons.
        this.messageAdapter = new StationBoardFooterData<>(context, mapping.containers.get("StationBoardJourney"), entry.getStop(), false);
        this.messageIconAdapter = new StationBoardFooterData<>(context, mapping.containers.get("StationBoardJourneyInfo"), entry.getStop(), false);
        // The hash uses only the line, departure time and arrival time, so a platform or
        // cancellation change leaves it the same. It needs a stop on the entry, and a missing one
        // fails here.
        this.contentHash = (entry.getHeadline() + "|" + entry.getStop().getDepartureTime() + "|" + entry.getStop().getArrivalTime()).hashCode();
        // Bound before initialized is set, so a new row already carries all its texts and flags.
        bindContent();
        initialized = true;
    }

    @Override
    public void bindContent() {
        CharSequence time = info.buildJourneyText(entry, 0);
        CharSequence description = info.getDescription();
        // set at once (the board builds and refreshes its rows on the main thread): the row is
        // bound right after
        timeViewFirst.setValue(new StopTimeView.Update(time, description));
        // Both time views get the same time and description.
        timeViewSecond.setValue(new StopTimeView.Update(time, description));
        contentDescription.setValue(String.valueOf(description));
        accessibilityDescription.setValue(String.valueOf(description));
        List<Drawable> icons = info.getProductIcons(entry);
        // Only the first product icon is shown; hasIcon is false when there is none.
        stationIcon = icons != null && !icons.isEmpty() ? icons.get(0) : null;
        hasIcon = stationIcon != null;
        stopInfo = info.getDetailText();
        platformDescription = info.getPlatformText();
        // An empty platform text counts as no platform.
        hasPlatform = platformDescription != null && !platformDescription.isEmpty();
        platformChanged = entry.getStop().hasPlatformChange();
        stopName = entry.getStop().getLocation() != null ? entry.getStop().getLocation().getName() : null;
        // A name is shown only on boards of several stops, and only when the stop has a location.
        hasStopName = showStopName && stopName != null;
        // The row counts as cancelled when either the whole journey or just its stop at this board
        // is cancelled.
        hasCancelState = entry.isCancelled() || entry.getStop().isCancelled();
        // The message counts are read again on each bind, so the flags follow the adapters.
        hasMessages = messageAdapter.getCount() > 0;
        hasMessageIcons = messageIconAdapter.getCount() > 0;
    }

    @Override
    public int getViewType() {
        return R.layout.haf_view_stationtable_entry_ungrouped;
    }
}
