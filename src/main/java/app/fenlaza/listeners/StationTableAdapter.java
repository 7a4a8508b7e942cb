/*
 * Feeds a RecyclerView with the rows of a station departure board: updateStationData picks a
 * StationTableSource from the current StationTableData and the grouped flag, copies the rows it
 * builds into items, and records where the shared footer row landed. Each row's view type is the
 * layout resource it inflates, and onCreateViewHolder maps it to one of the nested holders, each
 * of which binds only its own item class through Callback.invoke. The footer's state lives in
 * LiveData flags on footerItem that the setter methods write and FooterViewHolder observes through
 * the weakly held LifecycleOwner. So lifecycleOwnerRef must be set before footer rows, grouped
 * rows and multi-station distance views can bind. While attached, MinuteRefreshTask reruns on the
 * main-thread handler at each minute boundary to rebind entry content and redraw all rows.
 */
package app.fenlaza.listeners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.stationboard.table.StationTableDateEntry;
import app.stationboard.table.StationTableEntry;
import app.stationboard.table.StationTableFooter;
import app.stationboard.table.StationTableGroupHeader;
import app.stationboard.table.GroupedStationTableEntry;
import app.stationboard.table.GroupedDataSource;
import app.stationboard.table.MessageHeaderAdapter;
import app.stationboard.table.StationTableItem;
import app.stationboard.table.MultiStationItem;
import app.stationboard.table.StationTableSource;
import app.stationboard.table.StationTableData;
import app.stationboard.table.TextItem;
import app.stationboard.table.StationEntryItem;
import app.stationboard.table.UngroupedDataSource;
import app.stationboard.table.NoFilterMatchList;

import app.common.Callback;
import app.common.SharedInstance;
import app.common.ViewUtilsKt;
import app.core.AppConfig;
import app.config.messages.MessageMapping;
import app.connection.details.StationBoardFooterData;
import app.core.ui.message.MessageClickListener;
import app.push.subscription.AttributedPart;
import app.push.subscription.LoadState;
import app.push.subscription.MessageHolder;
import app.push.subscription.Resource;
import app.push.subscription.ItemList;
import app.util.AppUtils;

import de.talnolor.android.R;
import de.talnolor.ui.stationtable.view.StationTableEntryGroupedView;
import de.talnolor.ui.view.CustomListView;
import de.talnolor.ui.view.FavoriteAndDistanceView;
import de.talnolor.ui.view.ProductSignetView;
import de.talnolor.ui.view.StopTimeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Raw RecyclerView.Adapter type, so holders arrive as RecyclerView.ViewHolder and onBindViewHolder
 * casts them; every holder onCreateViewHolder returns extends BaseStationViewHolder.
 */
public class StationTableAdapter extends RecyclerView.Adapter {

    /**
     * Declares no methods, but both click listeners below cast it to
     * StationTableFragment.JourneyClickListener, so an instance given to the constructor has to
     * implement that interface or a click throws ClassCastException.
     */
    public interface StationTableListener {
    }

    /**
     * Starts with no referent, so until a caller assigns a reference holding an owner, footer and
     * grouped-entry holders skip binding; being weak, it does not keep that owner alive.
     */
    public WeakReference<LifecycleOwner> lifecycleOwnerRef = new WeakReference<>(null);
    /**
     * Bound to the main looper, so the minute refresh runs on the UI thread, where items may be
     * read and notify methods called.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single instance, removed by identity in run and onDetachedFromRecyclerView, so at most one
     * run is ever pending on the handler.
     */
    public final MinuteRefreshTask refreshTask = new MinuteRefreshTask();

    /**
     * Read by getItemCount, getItemId, getItemViewType, onBindViewHolder and the refresh task; it
     * is only replaced as a whole, followed by notifyDataSetChanged.
     */
    public final List<StationTableItem> items = new ArrayList<>();
    public final StationTableFooter footerItem;
    /**
     * Position of footerItem inside items, or -1 when there is no data source or the source left
     * the footer out; getItemId and onResultChanged compare against it.
     */
    public int footerIndex = -1;
    /**
     * One message header row, handed to every grouped or ungrouped source, so its list adapter and
     * holder stay the same across rebuilds.
     */
    public final MessageHeaderAdapter messageAdapter;

    public final Context context;
    public final StationTableListener clickListener;

    /**
     * Null whenever stationData or its itemList is null; setFilterActive only rebuilds rows while
     * it is set.
     */
    public StationTableSource dataSource;

    public boolean grouped = false;
    public boolean filterActive = false;

    public StationTableData stationData;

    /**
     * Both footer listeners go to the one StationTableFooter, which is the item FooterViewHolder
     * binds.
     */
    public StationTableAdapter(Context context, StationTableListener clickListener, View.OnClickListener footerClickListener,
                               View.OnClickListener downloadClickListener) {
        this.context = context;
        this.clickListener = clickListener;
        messageAdapter = new MessageHeaderAdapter(context);
        footerItem = new StationTableFooter(context, footerClickListener, downloadClickListener);
        // Stable ids have to be turned on before the adapter gains an observer, since RecyclerView
        // rejects the change afterwards; getItemId supplies them.
        setHasStableIds(true);
    }

    /**
     * Static so the inner holders can fetch the owner via StationTableAdapter.this; returns null
     * once the referent is cleared or was never set.
     */
    public static LifecycleOwner getLifecycleOwner(StationTableAdapter adapter) {
        return adapter.lifecycleOwnerRef.get();
    }

    // Combines the hash of the item class name with the item's own hash
    public final long stableId(Class type, int hashCode) {
        // The shift runs in int arithmetic before widening, so only the low 16 bits of the
        // class-name hash survive, in bits 16 to 31, and the item hash is then added. Example: a
        // class hash of 0x00010002 shifts to 0x00020000, and an item hash of 5 gives 0x00020005.
        // getCanonicalName is null for local and anonymous classes, which then add 0.
        String className = type.getCanonicalName();
        return (className != null ? className.hashCode() << 16 : 0L) + hashCode;
    }

    /**
     * Moves the MessageHolder from a subscription resource into the header's list adapter; a
     * resource without data is ignored, and no row is notified here.
     */
    public void onFavoriteChanged(Resource subscriptionInfoResult) {
        Object data = subscriptionInfoResult.data;
        if (data != null) {
            MessageHeaderAdapter messageHeaderAdapter = messageAdapter;
            MessageHolder messageHolder = (MessageHolder) data;
            messageHeaderAdapter.listAdapter.setHolder(messageHolder);
        }
    }

    public void setFilterActive(Boolean isOn) {
        // A null Boolean counts as off.
        boolean active = isOn != null && isOn;
        // Rows are rebuilt only on a real change and only when a data source exists, through
        // updateItems rather than createItems.
        if (filterActive != active) {
            filterActive = active;
            if (dataSource != null) {
                List<StationTableItem> newItems = dataSource.updateItems(active);
                items.clear();
                items.addAll(newItems);
                // Recomputed because the new list may place the footer elsewhere or leave it out.
                footerIndex = items.indexOf(footerItem);

                notifyDataSetChanged();
            }
        }

        // Runs on every call, changed or not, so the footer's hasDayOfSearch flag always follows
        // filterActive, even without a data source.
        footerItem.setFlag(footerItem.hasDayOfSearch, filterActive);
    }

    public void onGroupedChanged(StationBoardViewModel viewModel, Boolean showGrouped) {
        // setGrouped rebuilds only when the mode flips; the footer flag and realtime state below
        // are refreshed either way.
        this.setGrouped(showGrouped != null && showGrouped);
        footerItem.setFlag(footerItem.hasRealtime, grouped);

        // Reads the controller's latest result snapshot; a null value makes updateHasRealtimeData
        // turn the flag off.
        Resource<ItemList> result = viewModel.getController().getResults().getValue();
        updateHasRealtimeData(result);
    }

    public void onPagingStateChanged(StationBoardViewModel viewModel, StationTableData data) {
        // Data is stored first so that updateHasRealtimeData sees the new stationData when it
        // checks entries and itemList.
        updateStationData(data);

        Resource<ItemList> result = viewModel.getController().getResults().getValue();
        updateHasRealtimeData(result);

        if (data != null) {
            footerItem.setDayAndRealtime(data.showDay, data.showRealtime);
        } else {
            // Without data both the day and realtime footer flags are cleared.
            footerItem.setDayAndRealtime(false, false);
        }
    }

    public void onResultChanged(Resource<ItemList> result) {
        updateHasRealtimeData(result);

        // Only the footer row is redrawn, and only when the current list contains it.
        if (footerIndex >= 0) {
            notifyItemChanged(footerIndex);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // The footer gets a fixed id, 2147483646, outside stableId, so it keeps that id across
        // every rebuild.
        if (position == footerIndex) {
            return Integer.MAX_VALUE - 1;
        }

        StationTableItem stationTableListItem = items.get(position);

        // Each row class hashes the field that identifies it: content hash, days since 1980,
        // product group index, stop location hash or the list adapter's hash.
        if (stationTableListItem instanceof StationTableEntry) {
            return stableId(StationTableEntry.class, ((StationTableEntry) stationTableListItem).contentHash);
        } else if (stationTableListItem instanceof StationTableDateEntry) {
            return stableId(StationTableDateEntry.class, ((StationTableDateEntry) stationTableListItem).date.daysSince1980());
        } else if (stationTableListItem instanceof StationTableGroupHeader) {
            return stableId(StationTableGroupHeader.class, ((StationTableGroupHeader) stationTableListItem).prodGroupIndex);
        } else if (stationTableListItem instanceof MultiStationItem) {
            return stableId(MultiStationItem.class, ((MultiStationItem) stationTableListItem).station.location.hashCode());
        } else if (stationTableListItem instanceof MessageHeaderAdapter) {
            return stableId(MessageHeaderAdapter.class, ((MessageHeaderAdapter) stationTableListItem).listAdapter.hashCode());
        }

        // Any row class not matched above gets NO_ID.
        return RecyclerView.NO_ID;
    }

    @Override
    public final int getItemViewType(int position) {
        // The view type is a layout resource id, which onCreateViewHolder inflates directly.
        return items.get(position).getViewType();
    }

    public void setLaterVisible(Boolean showLoadLater) {
        // Null counts as false; the isError flag drives the download button's visibility in
        // FooterViewHolder.
        footerItem.setFlag(footerItem.isError, showLoadLater == null ? false : showLoadLater);
    }

    public void setLoading(Boolean isLoading) {
        // Null counts as false; the isLoading flag drives the update button's visibility.
        footerItem.setFlag(footerItem.isLoading, isLoading == null ? false : isLoading);
    }

    public void setEmpty(Boolean isEmpty) {
        // The value is inverted and null maps to true: setEmpty(true) writes false,
        // setEmpty(false) or null writes true. FooterViewHolder binds this flag to the enabled
        // state of the download and update buttons, so they are enabled only when the board is not
        // reported empty.
        footerItem.setFlag(footerItem.isEmpty, isEmpty == null ? true : !isEmpty);
    }

    public final void setGrouped(boolean grouped) {
        // Setting the same value does nothing; a change rebuilds the rows from the stored
        // stationData.
        if (this.grouped != grouped) {
            this.grouped = grouped;
            updateStationData(stationData);
        }
    }

    /**
     * Always discards the current rows and rebuilds from stationData; it must run on the main
     * thread, as LiveData.setValue requires.
     */
    public final void updateStationData(StationTableData stationData) {
        this.stationData = stationData;

        StationTableFooter stationTableFooter = footerItem;
        StationBoardFooterData data;
        MessageMapping messageMapping = MessageMapping.getInstance(stationTableFooter.context);
        StationTableData stationData2 = stationData;
        // The footer's lower message data is built from the "StationBoardFooter" message container
        // and the item list, or null items without data, and pushed into sourceLiveData, which
        // FooterViewHolder observes to reset the lower message list's adapter.
        data = new StationBoardFooterData(stationTableFooter.context,
                messageMapping.containers.get("StationBoardFooter"),
                stationData2 != null ? stationData2.itemList : null);
        stationTableFooter.sourceLiveData.setValue(data);

        // Reset first so that a null stationData or null itemList leaves an empty list with no
        // footer.
        items.clear();
        dataSource = null;
        footerIndex = -1;

        // An empty entry list gets NoFilterMatchList whatever the grouping; otherwise the grouped
        // flag picks GroupedDataSource or UngroupedDataSource. Example: grouped with three entries
        // gives GroupedDataSource, grouped with none gives NoFilterMatchList.
        if ((this.stationData != null ? this.stationData.itemList : null) != null) {
            if (this.stationData.entries.isEmpty()) {
                dataSource = new NoFilterMatchList(context, this.stationData, footerItem);
            } else if (this.grouped) {
                dataSource = new GroupedDataSource(context, this.stationData, messageAdapter, footerItem);
            } else {
                dataSource = new UngroupedDataSource(context, this.stationData, messageAdapter, footerItem);
            }
        }

        if (dataSource != null) {
            // The current filter state is passed in, so a rebuild keeps the filter that
            // setFilterActive set.
            List<StationTableItem> newItems = dataSource.createItems(filterActive);
            items.clear();
            items.addAll(newItems);
            footerIndex = items.indexOf(footerItem);
        }

        // Runs even when no source was created, so the emptied list is shown.
        notifyDataSetChanged();
    }

    public final void updateHasRealtimeData(Resource<ItemList> result) {
        // Example: status SUCCESS, ungrouped, STATION_TABLE_NO_SCROLL_ON_EMPTY_FILTERED true, an
        // itemList of 4 but no entries, gives false; with that setting at its default false the
        // same input gives true. A null result or any status other than SUCCESS always gives
        // false. When itemList is null the || short-circuits before stationData.entries is read.
        ItemList itemList = stationData != null ? stationData.itemList : null;

        // Scrolling is disabled when the result is not loaded, when grouped results may not scroll,
        // or when the filtered entries are empty although the result has items
        boolean hasData = result != null && result.status == LoadState.SUCCESS
                && (!grouped || AppConfig.instance.getBoolean("GROUPED_DEPARTURES_RESULT_SCROLLABLE", true))
                && !(AppConfig.instance.getBoolean("STATION_TABLE_NO_SCROLL_ON_EMPTY_FILTERED", false)
                && (itemList == null || stationData.entries.isEmpty() && itemList.size() > 0));
        // This flag drives the footer container's visibility in FooterViewHolder.
        footerItem.setFlag(footerItem.hasRealtimeData, hasData);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Refreshes at once and schedules the next minute boundary; each attach restarts the
        // cycle.
        this.refreshTask.run();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the layout id, so the inflated view always matches the holder chosen
        // below.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        if (viewType == R.layout.haf_view_stationtable_multi_group_header) {
            return new MultiGroupHeaderViewHolder(inflate);
        } else if (viewType == R.layout.haf_view_stationtable_entry_group_header) {
            return new GroupHeaderViewHolder(inflate);
        } else if (viewType == R.layout.haf_view_stationtable_overview_date) {
            return new DateViewHolder(inflate);
        } else if (viewType == R.layout.haf_view_stationtable_entry_ungrouped) {
            return new UngroupedEntryViewHolder(inflate);
        } else if (viewType == R.layout.haf_view_stationtable_entry_grouped_view) {
            return new GroupedEntryViewHolder(inflate);
        } else if (viewType == R.layout.haf_view_stationtable_overview_footer) {
            return new FooterViewHolder(inflate);
        } else if (viewType == R.layout.haf_view_stationtable_text) {
            return new TextViewHolder(inflate);
        } else if (viewType == R.layout.haf_view_stationtable_header_message_view) {
            return new MessageHeaderViewHolder(inflate);
        }

        // A row class returning a layout not listed here fails when its holder is created rather
        // than binding into the wrong holder.
        throw new IllegalStateException("Unknown view type for StationTableAdapter");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holds for every holder this adapter creates, since each one extends
        // BaseStationViewHolder.
        Callback<StationTableItem> viewHolder = (BaseStationViewHolder) holder;
        StationTableItem item = items.get(position);

        // A fresh listener is set on the item before invoke, because the entry holders read
        // clickListener to decide clickability and the click target; it captures the item, not the
        // position.
        if (item instanceof StationEntryItem) {
            StationEntryItem stationEntryItem = (StationEntryItem) item;
            stationEntryItem.clickListener = new TripClickListener(stationEntryItem);
        } else if (item instanceof GroupedStationTableEntry) {
            GroupedStationTableEntry groupedItem = (GroupedStationTableEntry) item;
            groupedItem.clickListener = new ItemClickListener(groupedItem);
        }

        viewHolder.invoke(item);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Stops the minute cycle so the handler no longer runs the task after detach.
        handler.removeCallbacks(refreshTask);
    }


    /**
     * Each subclass binds in invoke and returns early, binding nothing, when given an item of
     * another class.
     */
    public abstract static class BaseStationViewHolder extends RecyclerView.ViewHolder implements Callback<StationTableItem> {
        public BaseStationViewHolder(View view) {
            super(view);
        }
    }

    public static final class TextViewHolder extends BaseStationViewHolder {

        public TextViewHolder(View view) {
            super(view);
        }

        @Override
        public void invoke(StationTableItem item) {
            // The layout's root view must itself be a TextView; otherwise nothing is bound.
            if (!(item instanceof TextItem) || !(itemView instanceof TextView)) {
                return;
            }

            ViewUtilsKt.setTextIfPresent((TextView) itemView, ((TextItem) item).text);
        }
    }

    public final class FooterViewHolder extends BaseStationViewHolder {
        public final View container;
        public final TextView laterButton;
        public final View downloadButton;
        public final View updateButton;
        public final CustomListView lowerMessageList;
        public final TextView legendText;
        public final TextView noteText;


        public FooterViewHolder(View view) {
            super(view);
            container = view.findViewById(de.talnolor.common.R.id.container);
            laterButton = (TextView) view.findViewById(de.talnolor.common.R.id.button_later);
            downloadButton = view.findViewById(de.talnolor.common.R.id.button_download_p2w);
            updateButton = view.findViewById(de.talnolor.common.R.id.button_update_p2w);
            lowerMessageList = (CustomListView) view.findViewById(de.talnolor.common.R.id.rt_lower_message_list);
            legendText = (TextView) view.findViewById(de.talnolor.common.R.id.text_legend);
            noteText = (TextView) view.findViewById(de.talnolor.common.R.id.text_note);
        }

        @Override
        public void invoke(StationTableItem item) {
            LifecycleOwner lifecycleOwner = getLifecycleOwner(StationTableAdapter.this);

            // Without a lifecycle owner nothing is bound, so a recycled row keeps what it showed
            // before.
            if (!(item instanceof StationTableFooter) || lifecycleOwner == null) {
                return;
            }

            StationTableFooter stationTableFooter = (StationTableFooter) item;
            // A rebind replaces the observers of the earlier bind.
            for (LiveData<?> data : Arrays.asList(stationTableFooter.hasRealtimeData, stationTableFooter.footerText, stationTableFooter.isEmpty,
                    stationTableFooter.isError, stationTableFooter.isLoading, stationTableFooter.sourceLiveData, stationTableFooter.hasFooterText, stationTableFooter.footerTextLiveData)) {
                data.removeObservers(lifecycleOwner);
            }
            AppUtils.bindVisibleOrGone(container, lifecycleOwner, stationTableFooter.hasRealtimeData);
            AppUtils.bindText(laterButton, lifecycleOwner, stationTableFooter.footerText);
            // Click handlers are method references on the footer item, replaced on every bind.
            laterButton.setOnClickListener(stationTableFooter::onLaterClick);
            AppUtils.bindEnabled(downloadButton, lifecycleOwner, stationTableFooter.isEmpty);
            AppUtils.bindVisibleOrGone(downloadButton, lifecycleOwner, stationTableFooter.isError);
            // Download and update buttons both call onDownloadClick; they differ only in which
            // flag sets their visibility.
            downloadButton.setOnClickListener(stationTableFooter::onDownloadClick);
            AppUtils.bindEnabled(updateButton, lifecycleOwner, stationTableFooter.isEmpty);
            AppUtils.bindVisibleOrGone(updateButton, lifecycleOwner, stationTableFooter.isLoading);
            updateButton.setOnClickListener(stationTableFooter::onDownloadClick);
            // Each StationBoardFooterData written by updateStationData becomes the lower message
            // list's adapter.
            stationTableFooter.sourceLiveData.observe(lifecycleOwner, lowerMessageList::setAdapter);
            lowerMessageList.setOnItemClickListener(stationTableFooter.searchHelper);
            AppUtils.bindVisibleOrGone(legendText, lifecycleOwner, stationTableFooter.hasFooterText);
            AppUtils.bindText(legendText, lifecycleOwner, stationTableFooter.footerTextLiveData);
            // The liability note is built anew on each bind rather than observed.
            ViewUtilsKt.setTextIfPresent(this.noteText, AppUtils.buildLiabilityNote(stationTableFooter.context));
        }
    }

    public static final class DateViewHolder extends BaseStationViewHolder {
        public DateViewHolder(View view) {
            super(view);
        }

        @Override
        public void invoke(StationTableItem item) {
            // Needs the inflated root to be a TextView; shown text and spoken description come
            // from separate fields.
            if (!(item instanceof StationTableDateEntry) || !(itemView instanceof TextView)) {
                return;
            }

            TextView textView = (TextView) itemView;
            textView.setText(((StationTableDateEntry) item).normalText);
            itemView.setContentDescription(((StationTableDateEntry) item).descriptionText);
        }
    }

    public static final class GroupHeaderViewHolder extends BaseStationViewHolder {
        public final TextView lineNameText;
        public final ImageView productIconView;

        public GroupHeaderViewHolder(View view) {
            super(view);
            lineNameText = (TextView) view.findViewById(de.talnolor.common.R.id.text_line_name);
            productIconView = (ImageView) view.findViewById(de.talnolor.common.R.id.image_product_icon);
        }

        @Override
        public void invoke(StationTableItem item) {
            if (!(item instanceof StationTableGroupHeader)) {
                return;
            }

            StationTableGroupHeader groupHeader = (StationTableGroupHeader) item;
            ViewUtilsKt.setTextIfPresent(lineNameText, groupHeader.lineName);

            ImageView imageView = this.productIconView;
            // The icon view may be missing from the layout, in which case only the line name is
            // set.
            if (imageView != null) {
                imageView.setImageDrawable(groupHeader.icon);
            }
        }
    }

    public final class GroupedEntryViewHolder extends BaseStationViewHolder {
        public final View divider;
        public final StationTableEntryGroupedView entryView;

        public GroupedEntryViewHolder(View view) {
            super(view);
            divider = view.findViewById(de.talnolor.common.R.id.divider_bottom);
            entryView = (StationTableEntryGroupedView) view.findViewById(de.talnolor.common.R.id.station_table_entry);
        }

        @Override
        public void invoke(StationTableItem item) {
            LifecycleOwner lifecycleOwner = getLifecycleOwner(StationTableAdapter.this);

            // Binding is skipped when no lifecycle owner is available.
            if (!(item instanceof GroupedStationTableEntry) || lifecycleOwner == null) {
                return;
            }

            GroupedStationTableEntry groupedEntryItem = (GroupedStationTableEntry) item;

            if (this.entryView != null) {
                // Clickability follows whether a listener was attached, which onBindViewHolder
                // does for every GroupedStationTableEntry; ItemClickListener later reads the
                // selection from the same groupedData set here.
                this.entryView.setClickable(groupedEntryItem.clickListener != null);
                this.entryView.setViewModel(groupedEntryItem.groupedData);
                this.entryView.setOnClickListener(groupedEntryItem.clickListener);
            }

            // The bottom divider shows only for initialized entries.
            ViewUtilsKt.setVisibleSimple(divider, groupedEntryItem.initialized);
        }
    }

    public final class MessageHeaderViewHolder extends BaseStationViewHolder {
        public final CustomListView messageList;

        public MessageHeaderViewHolder(View view) {
            super(view);
            messageList = (CustomListView) view.findViewById(de.talnolor.common.R.id.rt_location_header_message_list);
        }

        @Override
        public void invoke(StationTableItem item) {
            if (!(item instanceof MessageHeaderAdapter)) {
                return;
            }
            // A new MessageClickListener with the adapter's context is made on each bind; the list
            // is hidden when the header reports nothing to show.
            messageList.setAdapter(((MessageHeaderAdapter) item).listAdapter);
            messageList.setOnItemClickListener(new MessageClickListener(context));
            ViewUtilsKt.setVisibleSimple(messageList, ((MessageHeaderAdapter) item).isVisible());
        }
    }

    public final class MultiGroupHeaderViewHolder extends BaseStationViewHolder {
        public final TextView multiStationText;
        public final FavoriteAndDistanceView distanceView;
        /**
         * Item whose LiveData this holder observes, kept so the next bind can detach those
         * observers before observing another.
         */
        public MultiStationItem bound;

        public MultiGroupHeaderViewHolder(View view) {
            super(view);
            multiStationText = (TextView) view.findViewById(de.talnolor.common.R.id.text_multi_station);
            distanceView = (FavoriteAndDistanceView) view.findViewById(de.talnolor.common.R.id.distance_multi_station);
        }

        @Override
        public void invoke(StationTableItem item) {
            if (!(item instanceof MultiStationItem)) {
                return;
            }

            MultiStationItem multiStationItem = (MultiStationItem) item;
            // The stop name is set even without a lifecycle owner; the distance view is bound only
            // with one.
            ViewUtilsKt.setTextIfPresent(multiStationText, multiStationItem.station.getName());

            if (distanceView != null && getLifecycleOwner(StationTableAdapter.this) != null) {
                // A rebind, or a holder recycled for another stop, first drops the observers of the item it showed.
                if (bound != null) {
                    bound.distanceVisible.removeObservers(getLifecycleOwner(StationTableAdapter.this));
                    bound.currentLocation.removeObservers(getLifecycleOwner(StationTableAdapter.this));
                }
                bound = multiStationItem;
                // Shows direction but not the favourite marker; the stop's own location is fixed,
                // while the current location arrives through the item's LiveData.
                distanceView.setShowDirection(true);
                distanceView.setShowFavorite(false);
                distanceView.setLocation(multiStationItem.station.location);
                AppUtils.bindVisibleOrGone(distanceView, getLifecycleOwner(StationTableAdapter.this), multiStationItem.distanceVisible);
                multiStationItem.currentLocation.observe(getLifecycleOwner(StationTableAdapter.this), distanceView::setCurrentLocation);
                distanceView.requestLayout();
            }
        }
    }

    public final class UngroupedEntryViewHolder extends BaseStationViewHolder {

        public final View divider;
        public final StopTimeView stopTimeView;
        public final ImageView productIcon;
        public final ProductSignetView lineNameView;
        public final CustomListView lowerMessageList;
        public final TextView directionText;
        public final TextView platformText;
        public final TextView anabStationText;
        public final View canceledDivider;
        public final TextView canceledText;
        public final View upperMessageDivider;
        public final CustomListView upperMessageList;

        public UngroupedEntryViewHolder(View view) {
            super(view);
            divider = view.findViewById(de.talnolor.common.R.id.divider_bottom);
            stopTimeView = (StopTimeView) view.findViewById(de.talnolor.common.R.id.text_stop_time);
            productIcon = (ImageView) view.findViewById(de.talnolor.common.R.id.image_product_icon);
            lineNameView = (ProductSignetView) view.findViewById(de.talnolor.common.R.id.text_line_name);
            lowerMessageList = (CustomListView) view.findViewById(de.talnolor.common.R.id.rt_lower_message_list);
            directionText = (TextView) view.findViewById(de.talnolor.common.R.id.text_direction);
            platformText = (TextView) view.findViewById(de.talnolor.common.R.id.text_platform);
            anabStationText = (TextView) view.findViewById(de.talnolor.common.R.id.text_anabstation);
            canceledDivider = view.findViewById(de.talnolor.common.R.id.text_canceled_divider);
            canceledText = (TextView) view.findViewById(de.talnolor.common.R.id.text_canceled);
            upperMessageDivider = view.findViewById(de.talnolor.common.R.id.rt_upper_message_list_divider);
            upperMessageList = (CustomListView) view.findViewById(de.talnolor.common.R.id.rt_upper_message_list);
        }

        @Override
        public void invoke(StationTableItem item) {
            if (!(item instanceof StationEntryItem)) {
                return;
            }

            StationEntryItem entryItem = (StationEntryItem) item;

            itemView.setClickable(entryItem.clickListener != null);
            // Expanded entries use contentDescription and timeViewFirst, collapsed ones
            // accessibilityDescription and timeViewSecond. Values are read once with getValue, so
            // later changes appear only on the next bind, such as the minute refresh.
            itemView.setContentDescription(entryItem.isExpanded ? entryItem.contentDescription.getValue() : entryItem.accessibilityDescription.getValue());
            itemView.setOnClickListener(entryItem.clickListener);

            ViewUtilsKt.setVisibleSimple(divider, entryItem.initialized);

            stopTimeView.setMinWidth(entryItem.stopTimeMinWidth);
            stopTimeView.setUpdate(entryItem.isExpanded ? entryItem.timeViewFirst.getValue() : entryItem.timeViewSecond.getValue());

            productIcon.setImageDrawable(entryItem.stationIcon);
            ViewUtilsKt.setVisibleSimple(productIcon, entryItem.hasIcon);

            lineNameView.setMinimumWidth(entryItem.lineNameMinWidth);
            lineNameView.setProductAndVisibility(entryItem.entry);

            ViewUtilsKt.setVisibleSimple(lowerMessageList, entryItem.hasMessageIcons);
            lowerMessageList.setAdapter(entryItem.messageIconAdapter);

            directionText.setText(entryItem.stopInfo);

            ViewUtilsKt.setTextAndVisibility(platformText, entryItem.platformDescription, entryItem.hasPlatform);
            // Both branches set a colour, so a recycled holder never keeps the changed-platform
            // colour of an earlier entry.
            platformText.setTextColor(ContextCompat.getColor(context, entryItem.platformChanged ? R.color.haf_platform_changed : de.talnolor.common.R.color.haf_text_normal));
            ViewUtilsKt.setTextAndVisibility(anabStationText, entryItem.stopName, entryItem.hasStopName);

            // Divider and cancel text share one flag, as do the upper message divider and list
            // below.
            ViewUtilsKt.setVisibleSimple(canceledDivider, entryItem.hasCancelState);
            ViewUtilsKt.setVisibleSimple(canceledText, entryItem.hasCancelState);

            ViewUtilsKt.setVisibleSimple(upperMessageDivider, entryItem.hasMessages);
            ViewUtilsKt.setVisibleSimple(upperMessageList, entryItem.hasMessages);
            upperMessageList.setAdapter(entryItem.messageAdapter);
        }
    }

    public class ItemClickListener implements View.OnClickListener {
        public final GroupedStationTableEntry item;

        public ItemClickListener(GroupedStationTableEntry item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // Opens the journey selected in the grouped data at click time, not at bind time;
                // does nothing when the adapter was built with a null listener.
                AttributedPart part = this.item.groupedData.journeys.get(this.item.groupedData.selectedIndex);
                ((StationTableFragment.JourneyClickListener) clickListener).openJourney(part);
            }
        }
    }

    public class TripClickListener implements View.OnClickListener {
        public final StationEntryItem item;

        public TripClickListener(StationEntryItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // Opens the entry's own journey; does nothing when the adapter was built with a
                // null listener.
                AttributedPart entry = this.item.entry;
                ((StationTableFragment.JourneyClickListener) clickListener).openJourney(entry);
            }
        }
    }

    // Refreshes the entries and schedules itself again at the start of the next minute
    public class MinuteRefreshTask implements Runnable {
        @Override
        public void run() {
            // Walks the live items list on the main thread; only StationTableEntry rows are
            // rebound.
            for (Object item : items) {
                if (item instanceof StationTableEntry) {
                    ((StationTableEntry) item).bindContent();
                }
            }

            // Removing first keeps a single pending run, also when run is called directly from
            // onAttachedToRecyclerView.
            handler.removeCallbacks(refreshTask);
            SharedInstance.getInstance();
            long currentTimeMillis = System.currentTimeMillis();
            // Example: at 125,000 ms, 125,000 / 60,000 is 2, so nextMinute is 180,000 and the
            // delay 55,000 ms; exactly on a boundary such as 120,000 the delay is a full 60,000
            // ms.
            long nextMinute = currentTimeMillis / 60000 * 60000 + 60000;
            handler.postDelayed(refreshTask, nextMinute - currentTimeMillis);
            // Redraws every row so the rebound entry content appears.
            notifyDataSetChanged();
        }
    }
}
