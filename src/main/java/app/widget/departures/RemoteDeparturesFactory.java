/*
 * Supplies the rows of a departures app widget's collection view for one widget id. On each
 * refresh, onDataSetChanged calls loadDepartures, which rebuilds the station board from the
 * response bytes and serialized request stored for this widget in WidgetStationStore. It then
 * gathers message aggregations from every board entry, keeps those that match the widget's
 * product-class filter, and sorts them by time. getViewAt turns each aggregation into a grouped
 * departure row through buildItemView, or returns a placeholder when the list is empty. The items
 * list is shared between the refresh and the view getters, which are synchronized on this factory
 * so they never see it half loaded.
 */
package app.widget.departures;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import app.entry.EntryAggregation;
import app.common.BitmapUtils;
import app.common.ConnectionTimeComparator;
import app.common.ProductIcon;
import app.hci.util.HciUtils;
import app.journeyinfo.StationBoardInfo;
import app.push.subscription.AttributedPart;
import app.push.subscription.TalnolorDateTime;
import app.push.subscription.ItemList;
import app.push.subscription.LineProduct;
import app.talnolor.journey.StationBoard;
import app.stationinput.ConnectionRequest;
import app.request.task.HciClient;
import app.request.task.parser.HciResultParser;
import app.ui.icon.IconRenderer;
import app.util.AppUtils;
import app.widget.departures.builder.DirectionTextBuilder;
import app.widget.nearby.ItemMeasurer;
import app.widget.nearby.WidgetStationStore;

import de.talnolor.app.MainConfig;
import de.talnolor.hci.model.HCIResult;
import de.talnolor.android.R;
import de.talnolor.widget.services.NearbyDeparturesWidgetReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemoteDeparturesFactory implements RemoteViewsService.RemoteViewsFactory {

    public final Context      context;
    public final int          widgetId;
    public final List<EntryAggregation> items;
    /**
     * Usable row width in pixels (widget width minus both side paddings); buildItemView stops
     * adding departure times once their summed width reaches it.
     */
    public       int          itemWidth;
    public       int          itemSpacing;

    public final WidgetStationStore storage;

    public RemoteDeparturesFactory(Context context, int appWidgetId) {
        this.context  = context;
        this.widgetId = appWidgetId;
        items         = new ArrayList<>();
        storage       = new WidgetStationStore(context);
        // Computed here as well, so buildItemView has a width before the first onDataSetChanged.
        updateItemWidth();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Clears items first, so any missing key or failure below leaves the list empty. A filter of 0
     * or less keeps everything. Otherwise an aggregation is kept when its primary entry's product
     * class shares a bit with the filter: filter 6 (binary 110) keeps class 4 and drops class 1.
     */
    public final void loadDepartures() {
        items.clear();
        WidgetStationStore storage = this.storage;
        int widgetId = this.widgetId;
        ItemList board;
        // Both the response bytes and the serialized request must be present to rebuild the board.
        if (storage.dataStore.contains("widget.nearbydepartures.stationtable." + widgetId)
                && storage.dataStore.contains("widget.nearbydepartures.stationtable.rp." + widgetId)) {
            try {
                ConnectionRequest request = storage.loadStationTable(widgetId);
                HCIResult result = new HciResultParser(storage.context)
                        .parse(storage.dataStore.getBytes("widget.nearbydepartures.stationtable." + widgetId));
                // the stored table can only be used with a configured client
                if (new HciClient(storage.context).urlBuilder == null) {
                    // Throwing lands in the catch below, so without a client configuration the
                    // board stays null and no rows are produced.
                    throw new NullPointerException();
                }
                board = new StationBoard(request, result);
            } catch (Exception e) {
                board = null;
            }
        } else {
            board = null;
        }
        // 0 when no filter was ever stored for this widget.
        int      filter    = storage.getFilter(widgetId);

        if (board != null) {
            ArrayList<EntryAggregation> messages = new ArrayList<>();

            for (int k = 0; k < board.size(); ++k) {
                HciUtils.addHciMessages(messages, board.get(k), null);
            }

            for (EntryAggregation msg : messages) {
                if (filter <= 0 || (msg.primaryEntry().getProductClass() & filter) != 0) {
                    items.add(msg);
                }
            }
        }
    }

    @Override
    public synchronized int getCount() {
        // Reports one row when empty, so getViewAt is still asked for a placeholder.
        return (items != null && !items.isEmpty() ? items.size() : 1);
    }

    @Override
    public synchronized RemoteViews getViewAt(int index) {
        if (items != null && !items.isEmpty()) {
            return buildItemView(index);
        } else {
            // Nothing ever stored yields null; a stored table whose entries were all filtered out
            // yields the "no journey for filter" layout.
            boolean no_journey_stations_loaded =
                    !storage.dataStore.contains("widget.nearbydepartures.stationtable." + widgetId);
            if (no_journey_stations_loaded) {
                return null;
            } else {
                return new RemoteViews(context.getPackageName(), R.layout.haf_widget_nearbydepartures_no_journey_for_filter_view);
            }
        }
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts are returned: the grouped departure row and the no-journey placeholder.
        return 2;
    }

    @Override
    public long getItemId(int i) {
        // Every row has id 0 and ids are declared unstable, so rows are never matched by id across
        // refreshes.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public synchronized void onDataSetChanged() {
        // Sorting happens under the same lock as the reload, so getViewAt never sees the new items
        // unsorted.
        loadDepartures();

        ConnectionTimeComparator comparator = new ConnectionTimeComparator();
        comparator.useRealTime = true;
        // The countdown-departures flag, false by default, decides whether the comparator prefers
        // arrival times.
        comparator.preferArrival = MainConfig.instance.getBoolean("WIDGET_NEARBY_DEPARTURES_COUNTDOWN_DEPARTURES", false);
        Collections.sort(items, comparator);
        // Recomputed on each refresh so a resized widget changes how many times fit in a row.
        updateItemWidth();
    }

    /**
     * Returns null for an index beyond items. The row is built around the entry picked by
     * findNextDepartureIndex: its product signet is drawn into a bitmap, then direction, platform
     * and as many time views as fit are added. Tapping the row sends a fill-in intent back to the
     * widget receiver.
     */
    public final RemoteViews buildItemView(int index) {
        RemoteViews views = null;
        if (index < items.size()) {
            views = new RemoteViews(context.getPackageName(), R.layout.haf_widget_departure_grouped);

            Context context = this.context;
            ItemMeasurer measurer = new ItemMeasurer();

            List<AttributedPart> journeys = items.get(index).entries;
            int itemWidth = this.itemWidth;
            StationBoardInfo info = new DirectionTextBuilder(context);
            info.departures = true;
            info.setRealIconMode(MainConfig.instance.getBoolean("WIDGET_NEARBY_DEPARTURES_COUNTDOWN_DEPARTURES", false));
            info.selectedIndex = AppUtils.findNextDepartureIndex(journeys, true);
            info.request = new TalnolorDateTime();
            info.compactLayout = false;
            info.setJourneys(journeys);
            views.setContentDescription(R.id.widget_departure_grouped, info.getDescription());

            AttributedPart mainTicket = info.getSelectedJourney();
            IconRenderer.Builder builder;

            // Without a selected journey the renderer gets a null builder and a null icon name.
            if (mainTicket == null) {
                builder = null;
            } else {
                ProductIcon productIcon = new ProductIcon(info.context, mainTicket);

                builder = new IconRenderer.Builder(info.context);
                builder.setColors(productIcon.getColor(), productIcon.product.getForegroundColor(), productIcon.product.getBorderColor());
                builder.iconShape = productIcon.product.getIconStyle();
            }

            String iconName = null;
            LineProduct lastJourney = info.getSelectedJourney();
            if (lastJourney != null) {
                iconName = lastJourney.getIcon().getText();
            }

            IconRenderer renderer = new IconRenderer(context, builder);

            int width  = Math.round(renderer.getWidth(iconName));
            int height = Math.round(renderer.getHeight());

            RectF iconDimensions = new RectF(0, 0, width, height);
            // Bitmap.createBitmap rejects a zero width or height, so the rounded renderer size
            // must be at least one pixel.
            Bitmap productBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(productBitmap);
            renderer.draw(canvas, iconName, iconDimensions);

            info.prodIconMaxHeight = productBitmap.getHeight();
            views.setImageViewBitmap(R.id.widget_departure_grouped_product, info.getProductBitmap());
            views.setImageViewBitmap(R.id.widget_departure_grouped_signet, productBitmap);
            Drawable directionDrawable = ContextCompat.getDrawable(info.context,
                    info.departures ? de.talnolor.common.R.drawable.haf_ic_direction_to
                            : de.talnolor.common.R.drawable.haf_ic_direction_from);
            views.setImageViewBitmap(R.id.widget_departure_grouped_arrow, BitmapUtils.drawableToBitmap(directionDrawable));
            views.setCharSequence(R.id.widget_departure_grouped_direction, "setText", info.getDirectionText());

            // TextUtils.isEmpty treats null and "" alike, and both hide the platform view.
            if (TextUtils.isEmpty(info.getPlatformText())) {
                views.setViewVisibility(R.id.widget_departure_grouped_platform, View.GONE);
            } else {
                views.setViewVisibility(R.id.widget_departure_grouped_platform, View.VISIBLE);
                views.setCharSequence(R.id.widget_departure_grouped_platform, "setText", info.getPlatformText());
                views.setTextColor(R.id.widget_departure_grouped_platform, info.getPlatformColor());
            }

            views.removeAllViews(R.id.widget_departure_grouped_time_holder);
            // Running sum of the measured widths, in pixels, of the time views handled so far.
            int result = 0;

            for (int i = 0; i < journeys.size(); i++) {
                AttributedPart journey = journeys.get(i);
                List<Bitmap> icons = new ArrayList<>();

                // A resource id of 0 means there is no extra icon.
                if (info.getIconResource() != 0) {
                    icons.add(BitmapFactory.decodeResource(context.getResources(), info.getIconResource()));
                }
                icons.addAll(BitmapUtils.drawablesToBitmaps(info.getProductIcons(journey)));

                AttributedPart selectedJourney = info.getSelectedJourney();
                // Every time view also carries the attribute icons of the selected journey, not of
                // its own journey.
                List<Drawable> selectedIcons = (selectedJourney == null ? Collections.emptyList() : AppUtils.getAttributeIcons(selectedJourney, info.context));
                icons.addAll(BitmapUtils.drawablesToBitmaps(selectedIcons));
                CharSequence word = info.buildJourneyText(journey, i);

                try {
                    result += measurer.measureItem(context, word, icons);
                } catch (Exception e) {
                    // If measuring fails, 70 dp is assumed for that time view.
                    result += app.common.AppUtils.dpToPx(context, 70);
                }

                // only as many departure times as fit into the widget width
                if (result < itemWidth) {
                    // The current item's width is already in result, so it is added only if it
                    // fits whole. Example: itemWidth 600 with times measuring 180 each gives sums
                    // of 180, 360 and 540, which are added; 720 stops the loop at three times.
                    int id = R.id.widget_departure_grouped_time_holder;
                    RemoteViews element_views = new RemoteViews(context.getPackageName(), R.layout.haf_widget_departure_grouped_time_view);
                    element_views.setCharSequence(R.id.widget_departure_grouped_time_view_text, "setText", word);
                    element_views.removeAllViews(R.id.widget_departure_grouped_time_view_image_holder);

                    for (Bitmap icon : icons) {
                        int layooutId = R.layout.haf_widget_departure_grouped_time_view_image;
                        RemoteViews image_views = new RemoteViews(context.getPackageName(), layooutId);
                        image_views.setImageViewBitmap(R.id.widget_departure_grouped_time_view_image_holder_image, icon);
                        element_views.addView(R.id.widget_departure_grouped_time_view_image_holder, image_views);
                    }

                    views.addView(id, element_views);
                } else {
                    break;
                }
            }

            if (info.compactLayout) {
                views.setViewVisibility(R.id.widget_departure_grouped_from_to_text, View.VISIBLE);
                views.setCharSequence(R.id.widget_departure_grouped_from_to_text, "setText", info.getStationName());
            } else {
                // compactLayout was set false above, so the station name line stays hidden.
                views.setViewVisibility(R.id.widget_departure_grouped_from_to_text, View.GONE);
            }

            Intent intent = new Intent(this.context, NearbyDeparturesWidgetReceiver.class);
            intent.setAction("widget.nearbydepartures.open.stationtable");
            intent.putExtra("widget.nearbystations.id", widgetId);
            // Encodes the intent, including its widget id extra, into its data URI, so the fill-in
            // intents of different widgets differ in their data.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            views.setOnClickFillInIntent(R.id.widget_departure_grouped, intent);
        }
        return views;
    }

    /**
     * Example: a 400 px wide widget with 16 px side padding gives itemWidth 368. itemSpacing takes
     * the widget height.
     */
    public final void updateItemWidth() {
        Context context = this.context;
        itemWidth  = AppUtils.getWidgetWidth(context, widgetId);
        itemWidth -= context.getResources().getDimensionPixelSize(R.dimen.haf_widget_padding_left_right) * 2;
        itemSpacing = AppUtils.getWidgetHeight(context, widgetId);
    }
}
