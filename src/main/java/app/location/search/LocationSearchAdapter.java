/*
 * RecyclerView adapter for location suggestions. setItems rebuilds the list and, when no filter is
 * set, first prepends fixed entries chosen by option flags, configuration and device NFC state. It
 * then appends the given items. A visible, non-null header replaces all rows with a single
 * error-style row. Binding turns each item into a SummaryViewModel and bolds the parts of words
 * that start with a filter word. setPoint updates the point shared by all rows on the main thread.
 */
package app.location.search;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.connection.summary.SummaryViewModel;
import app.core.AppConfig;

import de.talnolor.android.R;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;
import de.talnolor.input.nfc.NfcTagListener;
import de.talnolor.ui.view.LocationView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final boolean showPoi;
    public final boolean showCalendar;
    public final boolean showCurrentPosition;
    public final boolean showNearby;
    public final boolean showJourney;
    public final boolean showMapOption;
    /**
     * Stays null until the first setItems call. getItemCount treats null as 0 rows.
     */
    public LocationList items;
    public GeoPoint point;
    public String filter;
    public CharSequence header;
    public boolean headerVisible = true;
    public ItemMarker history;

    /**
     * Matches runs of word characters. It also produces empty matches, which onBindViewHolder
     * skips.
     */
    public Pattern wordPattern = Pattern.compile("(\\w*)");

    public LocationSearchAdapter(LocationAdapterOptions options, SetPointRunnable pointRunnable) {
        this.context = options.context;

        // Stable ids are enabled because getItemId supplies them.
        setHasStableIds(true);
        showCurrentPosition = options.currentPositionEnabled;
        showNearby = options.nearbyEnabled;
        showJourney = options.nearbyJourneyEnabled;
        showMapOption = options.showMapOptionFlag;
        showPoi = options.poiEnabled;
        showCalendar = options.calendarEnabled;
    }

    /**
     * Both the field write and notifyDataSetChanged happen inside the runnable, so callers on any
     * thread reach the adapter only through the main thread.
     */
    public void setPoint(GeoPoint point) {
        AppUtils.runOnMainThread(new SetPointRunnable(this, point));
    }

    /**
     * Always builds a fresh list instead of changing the old one. The fixed entries depend on the
     * filter at the time of this call, so the filter has to be set before setItems for it to take
     * effect.
     */
    public void setItems(LocationList items) {
        this.items = new LocationList(this.context);

        if (filter == null || filter.isEmpty()) {
            LocationItem.ItemSource source = LocationItem.ItemSource.FIXED;

            if (showCurrentPosition) {
                Location current = new Location(context.getString(R.string.haf_current_position));
                current.setType(98);
                this.items.addLocation(current, source);
            }

            if (showNearby && AppConfig.instance.getBoolean("SLV_NEARBY_IN_LIST", true)) {
                Location nearby = new Location(context.getString(de.talnolor.common.R.string.haf_locationadapter_nearby_location));
                nearby.setType(96);
                this.items.addLocation(nearby, source);
            }

            if (showJourney) {
                Location journey = new Location(context.getString(de.talnolor.common.R.string.haf_locationadapter_nearby_journey));
                journey.setType(97);
                this.items.addLocation(journey, source);
            }

            // The map entry also requires debugging to be disabled in AppUtils.
            if (showMapOption && AppConfig.instance.getBoolean("LOCATION_SEARCH_SELECT_FROM_MAP", false) && !AppUtils.debugEnabled) {
                Location map = new Location(context.getString(de.talnolor.common.R.string.haf_location_search_map));
                map.setType(105);
                this.items.addLocation(map, source);
            }

            if (showPoi && AppConfig.instance.getBoolean("LOCATION_SEARCH_POI_NEARBY", false)) {
                Location poi = new Location(context.getString(de.talnolor.common.R.string.haf_location_poi_nearby));
                poi.setType(95);
                this.items.addLocation(poi, source);
            }

            // The NFC entry has no option flag and depends only on NFC being enabled. Like the
            // calendar and camera entries, it is built with an explicit icon instead of going
            // through addLocation.
            if (NfcTagListener.isNfcEnabled(context)) {
                Location nfc = new Location(context.getString(de.talnolor.common.R.string.haf_locationadapter_nfc));
                nfc.setType(103);

                Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.haf_ic_nfc);
                LocationItem nfcItem = new LocationItem(nfc.getName(), null, drawable, nfc, source, -1);
                this.items.add(nfcItem);
            }

            if (showCalendar && AppConfig.instance.getBoolean("LOCATION_SEARCH_CALENDAR_INPUT", false)) {
                Location calendar = new Location(context.getString(de.talnolor.common.R.string.haf_locationadapter_calendar_location));
                calendar.setType(106);

                Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.haf_ic_date);
                LocationItem calendarItem = new LocationItem(calendar.getName(), null, drawable, calendar, source, -1);
                this.items.add(calendarItem);
            }

            // The camera entry is gated only by configuration, not by any adapter option.
            if (AppConfig.instance.getBoolean("LOCATION_SEARCH_VIA_CAMERA", false)) {
                Location camera = new Location(context.getString(de.talnolor.common.R.string.haf_locationadapter_camera_location));
                camera.setType(107);

                Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.haf_ic_camera);
                LocationItem cameraItem = new LocationItem(camera.getName(), null, drawable, camera, source, -1);
                this.items.add(cameraItem);
            }
        }

        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With a visible header the count is 1 whatever the list holds, so the list rows are
        // hidden until headerVisible is false or header is null.
        if (headerVisible && header != null) {
            return 1;
        }

        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the row position, so they stay unique. The header row uses -1.
        return getItemViewType(position) == 2 ? -1 : position;
    }

    @Override
    public int getItemViewType(int position) {
        // The type does not depend on the position: while the header shows, the only row is type
        // 2, and otherwise every row is type 1.
        return headerVisible && header != null ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LocationViewHolder) {
            // A position past the end of the list throws instead of binding an empty row.
            LocationItem item = position < items.size() ? items.get(position) : null;
            if (item == null) {
                throw new RuntimeException("Illegal adapter contents! Received LocationViewHolder, but did not find suggestion.");
            }

            SummaryViewModel viewModel = new SummaryViewModel(context, item.location);

            // highlight search terms in the location name
            CharSequence itemText = item.text;
            if (itemText != null && filter != null && filter.trim().length() != 0) {
                SpannableString sb = new SpannableString(itemText);
                String lowercaseName = item.text.toLowerCase();
                // Both the filter and the name are lowercased and split into words. For example,
                // filter "main st" on "Main Street" gives "main" and "street". "main" bolds
                // characters 0 to 4 and "st" bolds 5 to 7.
                String[] searchTerms = filter.toLowerCase().split("\\W");
                Matcher matcher = wordPattern.matcher(lowercaseName);

                while (matcher.find()) {
                    if (matcher.group().trim().length() > 0) {
                        for (String filterWord : searchTerms) {
                            if (matcher.group().startsWith(filterWord)) {
                                int start = matcher.start(0);
                                // The span starts where the word starts and is as long as the
                                // filter word, so only the typed prefix is bolded.
                                sb.setSpan(new StyleSpan(Typeface.BOLD), start, start + filterWord.length(), 0);
                            }
                        }
                    }
                }
                itemText = sb;
            }

            viewModel.text = itemText;
            viewModel.geoPoint = this.point;
            viewModel.setLocation(item.location);
            viewModel.sectionStart = item.sectionStart;
            viewModel.icon = item.icon;
            viewModel.subtitle = item.subtitle;
            // The dark divider is used when this row starts a section and the next row does not.
            // The last row always gets the normal divider.
            viewModel.dividerColor = (item.sectionStart && position < items.size() - 1 && !items.get(position + 1).sectionStart) ? de.talnolor.common.R.color.haf_divider_dark : de.talnolor.common.R.color.haf_divider;

            LocationViewHolder locationHolder = (LocationViewHolder) holder;
            locationHolder.locationView.setViewModel(viewModel);
            // A new listener is set on every bind, capturing this row's holder, view model and
            // position.
            locationHolder.locationView.setOnClickListener(new ItemClickListener(locationHolder, viewModel, position));
        } else if (holder instanceof ErrorViewHolder) {
            ErrorViewHolder errorHolder = (ErrorViewHolder) holder;
            CharSequence headerText = header;
            errorHolder.textView.setText(headerText);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates a LocationView from the parent's context. Type 2 inflates the error
        // layout from the adapter's context and tags the view "errorview".
        if (viewType == 1) {
            LocationView view = (LocationView) LayoutInflater.from(parent.getContext()).inflate(R.layout.haf_view_location, parent, false);
            return new LocationViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.haf_view_locationsearch_error, parent, false);
            view.setTag("errorview");
            return new ErrorViewHolder(view);
        }

        throw new IllegalArgumentException("Unsupported viewType " + viewType);
    }

    /**
     * Nearby, calendar, current position and POI default to true. The map option and nearby
     * journey default to false.
     */
    public static class LocationAdapterOptions {
        public final Context context;
        public boolean showMapOptionFlag;
        public boolean nearbyJourneyEnabled;

        public boolean nearbyEnabled = true;
        public boolean calendarEnabled = true;

        public boolean currentPositionEnabled = true;
        public boolean poiEnabled = true;

        public LocationAdapterOptions(Context context) {
            this.context = context;
        }
    }

    /**
     * Carries the point into the main-thread update made by setPoint.
     */
    public static class SetPointRunnable implements Runnable {
        public final LocationSearchAdapter owner;
        public final GeoPoint point;

        public SetPointRunnable(LocationSearchAdapter owner, GeoPoint point) {
            this.owner = owner;
            this.point = point;
        }

        @Override
        public void run() {
            owner.point = point;
            owner.notifyDataSetChanged();
        }
    }

    public interface ItemMarker {
        void onLocationSelected(Location location, int requestCode);
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {
        public final LocationView locationView;

        public LocationViewHolder(LocationView locationView) {
            super(locationView);
            this.locationView = locationView;
        }
    }

    public class ErrorViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ErrorViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(de.talnolor.common.R.id.text_error_message);
        }
    }
}
