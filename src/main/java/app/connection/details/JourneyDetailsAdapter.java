/*
 * Lays out a journey's detail list as a sequence of row types that rows() recomputes from the
 * adapter's fields on every query: header, quick actions, one row per stop, a status row, a note
 * and a footer. Row views are built in code by type and filled by position. Stop rows are mapped
 * back to items through the position of the first stop row. setJourney rebuilds items, other
 * fields are assigned directly, and nothing here notifies the adapter of either. UpdateTimer posts
 * itself on the main thread to rebind every row each minute while it runs.
 */
package app.connection.details;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.common.WalkProduct;
import app.push.subscription.Journey;
import app.push.subscription.Stopover;

import de.talnolor.common.R;
import de.talnolor.ui.view.CustomListView;
import de.talnolor.ui.view.QuickactionView;
import de.talnolor.ui.view.StopLineView;

/**
 * The rows of a journey's details: the header messages, the quick actions (map, alert), the
 * stops of the journey in order, a row for loading, error or no data, the notes and the footer
 * messages. Tapping a stop reports it to itemClickListener. While the timer runs the
 * rows are rebound every minute, so times relative to now stay current.
 */
public class JourneyDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told when the user asks for the journey to be loaded again. */
    public interface Listener {
        void refresh();
    }

    /** Told which stop row (by index in items) was tapped. */
    public interface PositionClickListener {
        void onClick(View view, int index);
    }

    /** One stop of the journey. */
    public static class StopItem {
        public final Stopover stopInfo;
        /**
         * The stop's position in the journey, equal to its position in items.
         */
        public final int index;

        public StopItem(Stopover stopInfo, int index) {
            this.stopInfo = stopInfo;
            this.index = index;
        }
    }

    /**
     * Row view types; rows() fixes their display order, not these values.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ACTIONS = 1;
    public static final int TYPE_STATUS = 3;
    public static final int TYPE_NOTE = 4;
    public static final int TYPE_FOOTER = 5;
    public static final int TYPE_STOP = 6;

    public final Context context;
    public StationBoardFooterData<Journey> header;
    public StationBoardFooterData<Journey> footer;
    public boolean headerVisible;
    public boolean footerVisible;
    public WalkProduct walkProduct;
    public CharSequence errorText;
    public CharSequence note;
    public boolean refreshing;
    public boolean showPlaceholder;
    /**
     * Decides whether the actions row exists and which of its two buttons show.
     */
    public QuickactionView.ActionConfig quickActions;
    public boolean quickActionsEnabled;
    public View.OnClickListener reloadListener;
    public View.OnClickListener actionListener;
    public Listener listener;
    public PositionClickListener positionClickListener;
    /** Told which stop was tapped. */
    public app.datetime.JourneyDetailsFragment.ItemClickListener itemClickListener;
    public Journey journey;
    public final List<StopItem> items = new ArrayList<>();
    /**
     * Not started here; start and stop are left to the owner.
     */
    public final UpdateTimer updateTimer = new UpdateTimer();

    public JourneyDetailsAdapter(Context context, StationBoardFooterData<Journey> header, StationBoardFooterData<Journey> footer) {
        this.context = context;
        this.header = header;
        this.footer = footer;
    }

    /** Takes the stops of the journey; null clears them. */
    public void setJourney(Journey journey) {
        this.journey = journey;
        // Cleared and refilled in place because items is final and is read by stopIndexAt and
        // binding.
        items.clear();
        if (journey != null) {
            // One StopItem per stop from 0 to getNumberOfStops()-1, keeping the journey's order.
            for (int i = 0; i < journey.getNumberOfStops(); i++) {
                items.add(new StopItem(journey.getStop(i), i));
            }
        }
        // A journey that arrived replaces an earlier error.
        if (journey != null) {
            errorText = null;
        }
    }

    /** The row types in display order; stops take one row each. */
    public List<Integer> rows() {
        // Built anew on every call, so each getItemCount, getItemViewType and stopIndexAt walks
        // the stops again and reflects the fields at that moment.
        List<Integer> rows = new ArrayList<>();
        if (headerVisible && header != null) {
            rows.add(TYPE_HEADER);
        }
        if (quickActions != null && (quickActions.showMapAction() || quickActions.showPushAction())) {
            rows.add(TYPE_ACTIONS);
        }
        for (int i = 0; i < items.size(); i++) {
            rows.add(TYPE_STOP);
        }
        // One status row covers loading, the placeholder and an error; binding shows loading
        // first, then the error, then the no-data text.
        if (refreshing || showPlaceholder || !TextUtils.isEmpty(errorText)) {
            rows.add(TYPE_STATUS);
        }
        if (!TextUtils.isEmpty(note)) {
            rows.add(TYPE_NOTE);
        }
        if (footerVisible && footer != null) {
            rows.add(TYPE_FOOTER);
        }
        return rows;
    }

    @Override
    public int getItemCount() {
        return rows().size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows().get(position);
    }

    /** The index in items of the stop shown at this adapter position. */
    public int stopIndexAt(int position) {
        // Stop rows are contiguous, so subtracting the first stop row's position gives the item
        // index: with header and actions shown the first stop is at 2, and position 5 maps to
        // items index 3.
        return position - rows().indexOf(TYPE_STOP);
    }

    /** The adapter position of the first row of this type; 0 when there is none. */
    public int getItemOffset(int type) {
        // indexOf gives -1 for a missing type, which max turns into 0, the first row.
        return Math.max(rows().indexOf(type), 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_HEADER:
            case TYPE_FOOTER:
                view = new CustomListView(context);
                break;
            case TYPE_ACTIONS: {
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                Button map = new Button(context);
                map.setText(R.string.haf_descr_map_show);
                Button push = new Button(context);
                push.setText(R.string.haf_header_journey_push);
                // Map must be child 0 and the push button child 1, because binding finds them by
                // these indexes.
                row.addView(map);
                row.addView(push);
                view = row;
                break;
            }
            case TYPE_STOP:
                view = new StopLineView(context);
                break;
            case TYPE_STATUS: {
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.VERTICAL);
                // Progress bar at child 0 and message at child 1, as binding expects.
                row.addView(new ProgressBar(context));
                row.addView(new TextView(context));
                view = row;
                break;
            }
            default:
                view = new TextView(context);
                break;
        }
        // 8 dp in pixels for this screen; stop rows keep StopLineView's own padding.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()));
        if (viewType != TYPE_STOP) {
            view.setPadding(padding, padding, padding, padding);
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        switch (holder.getItemViewType()) {
            case TYPE_HEADER:
                ((CustomListView) view).setAdapter(header);
                break;
            case TYPE_FOOTER:
                ((CustomListView) view).setAdapter(footer);
                break;
            case TYPE_ACTIONS: {
                ViewGroup row = (ViewGroup) view;
                View map = row.getChildAt(0);
                View push = row.getChildAt(1);
                // quickActions is non-null here because rows() adds this row only when it is set.
                map.setVisibility(quickActions.showMapAction() ? View.VISIBLE : View.GONE);
                push.setVisibility(quickActions.showPushAction() ? View.VISIBLE : View.GONE);
                map.setEnabled(quickActionsEnabled);
                push.setEnabled(quickActionsEnabled);
                map.setOnClickListener(actionListener);
                push.setOnClickListener(reloadListener);
                break;
            }
            case TYPE_STOP: {
                int index = stopIndexAt(position);
                StopItem item = items.get(index);
                Stopover stop = item.stopInfo;
                // Platform text is null when the stop has none. The flags tell the view whether a
                // stop comes before, after, or both, so the first stop gets false, true, false and
                // the last true, false, false. Only the last stop has no bottom divider.
                String platform = stop.getPlatform() != null ? stop.getPlatform().getText() : null;
                ((StopLineView) view).setStop(stop, walkProduct, index > 0, index < items.size() - 1, index > 0 && index < items.size() - 1,
                        platform, stop.isCancelled(), null, null, null);
                ((StopLineView) view).setShowBottomDivider(index < items.size() - 1);
                // The Stopover itself, not the index, goes to itemClickListener, and nothing
                // happens while that listener is null.
                view.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(stop, v);
                    }
                });
                break;
            }
            case TYPE_STATUS: {
                ViewGroup row = (ViewGroup) view;
                // The spinner shows only while loading.
                row.getChildAt(0).setVisibility(refreshing ? View.VISIBLE : View.GONE);
                TextView text = (TextView) row.getChildAt(1);
                if (refreshing) {
                    text.setText(R.string.haf_descr_conn_loading);
                } else if (!TextUtils.isEmpty(errorText)) {
                    text.setText(errorText);
                } else {
                    text.setText(R.string.haf_no_connection);
                }
                // An error or missing data can be retried by tapping.
                view.setOnClickListener(refreshing || listener == null ? null : v -> listener.refresh());
                break;
            }
            case TYPE_NOTE:
                ((TextView) view).setText(note);
                break;
            default:
                break;
        }
    }

    /** Rebinds all rows once a minute while started. */
    public class UpdateTimer implements Runnable {
        /**
         * Bound to the main looper, so notifyDataSetChanged runs on the UI thread whichever thread
         * calls start.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());
        public boolean running;

        public void start() {
            // The running check keeps repeated start calls from queueing a second chain of posts.
            if (!running) {
                running = true;
                handler.postDelayed(this, 60000);
            }
        }

        public void stop() {
            running = false;
            // Removing pending posts and clearing running both end the chain, since run checks the
            // flag before reposting.
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (running) {
                notifyDataSetChanged();
                // Reposting after each rebind gives one rebind per 60000 ms, i.e. every minute,
                // until stop.
                handler.postDelayed(this, 60000);
            }
        }
    }
}
