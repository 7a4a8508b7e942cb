package app.client.search.kidsnav.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.common.ProductIcon;
import app.common.StopTimeFormatter;
import app.common.TextLength;
import app.hci.util.HciUtils;
import app.push.subscription.Connection;
import app.push.subscription.ExtendedSection;
import app.push.subscription.Journey;
import app.push.subscription.Leg;
import app.push.subscription.Part;
import app.push.subscription.SectionList;
import app.push.subscription.Stopover;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.LineProduct;
import app.util.AppUtils;

import de.talnolor.common.R;
import de.talnolor.data.Location;
import de.talnolor.ui.view.MagicalTransitionLayout;

/**
 * One page of the kids' navigation through a connection: one section of it, with what to do,
 * from which stop and platform, with which line, for how long, the stops on the way and the
 * alternative departures. additionalText counts down to the section's departure and tells its
 * delay; it is brought up to date every minute until dispose. pageState is the layout the page
 * shows: LAYOUT_ONE with the stops folded, LAYOUT_TWO with them open.
 */
public class ConnectionViewModel {

    /** How often additionalText is brought up to date, in milliseconds. */
    public static final long REFRESH_INTERVAL = 60000;

    public final Context context;
    public final Connection connection;
    public final int sectionIndex;
    public final Leg section;
    public final Stopover departureStop;

    public final CharSequence instruction;
    public final CharSequence stationName;
    public final CharSequence additionalStationInfo;
    public final Drawable headerIcon;
    public final LineProduct product;
    /** Tags the views of the page that keep their place when the stops open or fold. */
    public final Object stopsTag;
    /** The stops between the section's first and last stop. */
    public final List<Stopover> stops = new ArrayList<>();
    public final CharSequence stopsButtonText;
    public final CharSequence duration;
    /** The other departures of the section's line that the connection names. */
    public final List<Part> alternatives = new ArrayList<>();
    public final CharSequence signetText;

    public final MutableLiveData<CharSequence> additionalText = new MutableLiveData<>();
    public final MutableLiveData<Integer> pageState = new MutableLiveData<>(MagicalTransitionLayout.LAYOUT_ONE);

    public boolean showLeft;
    public boolean showRight;
    public boolean showFinish;

    public StopAdapter stopAdapter;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refreshAdditionalText();
        }
    };
    public boolean disposed;

    public ConnectionViewModel(Context context, Connection connection, int sectionIndex) {
        this.context = context;
        this.connection = connection;
        this.sectionIndex = sectionIndex;
        this.section = connection.getSection(sectionIndex);
        this.departureStop = section.getDepartureStop();

        instruction = HciUtils.getNavigationBannerText(context, connection, sectionIndex, 0);
        Location location = departureStop.getLocation();
        stationName = location != null ? location.getName() : null;
        additionalStationInfo = AppUtils.getPlatformText(context, departureStop.getPlatformInfo(), R.string.haf_platform_format);
        headerIcon = new ProductIcon(context, section).getDrawable();
        product = section instanceof ExtendedSection ? (ExtendedSection) section : null;
        stopsTag = "kids_navigate_stops_" + sectionIndex;

        if (section instanceof ExtendedSection) {
            ExtendedSection journey = (ExtendedSection) section;
            // Item 0 is where the ride starts and the last item where it ends.
            for (int i = 1; i < journey.getNumberOfStops() - 1; i++) {
                stops.add(journey.getStop(i));
            }
            SectionList options = journey.getOptions();
            if (options != null && options.getItems() != null) {
                for (Part part : options.getItems()) {
                    Journey status = part.getAllStops();
                    if (status != null && status.getNumberOfStops() != 0) {
                        alternatives.add(part);
                    }
                }
            }
        }
        stopsButtonText = stops.isEmpty() ? null
                : context.getResources().getQuantityString(R.plurals.haf_stopcount_total_format, stops.size(), stops.size());
        // The section's duration comes as hours and minutes in decimal digits; -1 is unknown.
        int sectionDuration = section.getDuration();
        duration = sectionDuration < 0 ? null : AppUtils.formatDelay(context, sectionDuration, TextLength.NORMAL);
        signetText = alternatives.isEmpty() ? null
                : context.getString(R.string.haf_frequency_alternatives, alternativeTimes());

        refreshAdditionalText();
    }

    /** The departure times of the alternatives, in their order, with the divider between. */
    public final String alternativeTimes() {
        StringBuilder times = new StringBuilder();
        for (Part part : alternatives) {
            if (times.length() > 0) {
                times.append(context.getString(R.string.haf_frequency_alternative_divider));
            }
            times.append(alternativeTime(part));
        }
        return times.toString();
    }

    /** When the alternative leaves its first stop. */
    public final String alternativeTime(Part part) {
        return AppUtils.formatStopTime(context, part.getAllStops().getStop(0).getDepartureTime(), false);
    }

    /**
     * Minutes until the section leaves (its realtime departure where there is one), or
     * Integer.MIN_VALUE without a departure time or connection day.
     */
    public final int minutesToDeparture(TalnolorDateTime now) {
        int departure = HciUtils.getStopTimeMinutes(departureStop, true);
        TalnolorDateTime day = connection.getDate();
        if (departure < 0 || day == null) {
            return Integer.MIN_VALUE;
        }
        return (day.getDay() - now.getDay()) * 24 * 60 + HciUtils.toMinutes(departure) - HciUtils.toMinutes(now.getHourMinute());
    }

    /** Sets additionalText for now and plans the next update. */
    public final void refreshAdditionalText() {
        handler.removeCallbacks(refresher);
        if (disposed) {
            return;
        }
        StopTimeFormatter formatter = new StopTimeFormatter(context);
        SpannableStringBuilder text = new SpannableStringBuilder();
        boolean realtime = departureStop.getRealtimeDepartureTime() >= 0;
        int minutes = minutesToDeparture(new TalnolorDateTime());
        // A countdown only before the departure, and not for a far one.
        if (minutes != Integer.MIN_VALUE && minutes >= 0 && !formatter.isCountdownTooLong(minutes)) {
            text.append(formatter.countdownText(minutes, realtime, false));
        }
        // The delay is told where realtime data exists; the planned time comes first, as the
        // kids' trip overview passes it.
        if (realtime) {
            Spannable delay = formatter.kidsDelaySpannable(departureStop.getDepartureTime(), departureStop.getRealtimeDepartureTime(),
                    departureStop.isFirst(), true, 0);
            if (delay.length() > 0) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(delay);
            }
        }
        additionalText.setValue(text.length() > 0 ? text : null);
        handler.postDelayed(refresher, REFRESH_INTERVAL);
    }

    public boolean hasExpandableStops() {
        return !stops.isEmpty();
    }

    /** Opens the stops when they are folded, and folds them when they are open. */
    public void toggleStops() {
        Integer state = pageState.getValue();
        pageState.setValue(state != null && state == MagicalTransitionLayout.LAYOUT_TWO
                ? MagicalTransitionLayout.LAYOUT_ONE : MagicalTransitionLayout.LAYOUT_TWO);
    }

    public boolean hasAlternatives() {
        return !alternatives.isEmpty();
    }

    /** The list of the stops on the way, made on first use. */
    public StopAdapter stopAdapter() {
        if (stopAdapter == null) {
            stopAdapter = new StopAdapter(context, stops);
        }
        return stopAdapter;
    }

    /** Stops updating additionalText. */
    public void dispose() {
        disposed = true;
        handler.removeCallbacks(refresher);
    }

    /** Lists stops with their name and the time the ride gets there. */
    public static class StopAdapter extends RecyclerView.Adapter<StopAdapter.StopHolder> {
        public final Context context;
        public final List<Stopover> stops;

        public StopAdapter(Context context, List<Stopover> stops) {
            this.context = context;
            this.stops = stops;
        }

        @Override
        public StopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            return new StopHolder(view);
        }

        @Override
        public void onBindViewHolder(StopHolder holder, int position) {
            Stopover stop = stops.get(position);
            Location location = stop.getLocation();
            holder.name.setText(location != null ? location.getName() : null);
            holder.time.setText(AppUtils.formatStopTime(context, HciUtils.getStopTimeMinutes(stop, false), true));
        }

        @Override
        public int getItemCount() {
            return stops.size();
        }

        public static class StopHolder extends RecyclerView.ViewHolder {
            public final TextView name;
            public final TextView time;

            public StopHolder(View view) {
                super(view);
                name = view.findViewById(android.R.id.text1);
                time = view.findViewById(android.R.id.text2);
            }
        }
    }
}
