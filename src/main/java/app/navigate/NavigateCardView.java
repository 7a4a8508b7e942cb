/*
 * A swipe card fragment shows one journey section of a navigation, taking all its data from a
 * NavigationCardModel. The constructor seeds recolorHelper with the model's journey. setupViews
 * then binds the layout's views, fills them from the model, and attaches a stop list and a message
 * list. Each stop row built by StopListAdapter.getView registers its line view with recolorHelper
 * at its position. recolorHelper's updates are scheduled only when the PERL_ENABLE_RECOLORING
 * config flag is set, and they are cancelled in onDetach.
 */
package app.navigate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import app.base.common.GlobalLock;
import app.common.PerlProgressManager;
import app.common.ViewUtilsKt;
import app.core.AppConfig;
import app.config.messages.MessageMapping;
import app.push.subscription.Journey;
import app.push.subscription.Stopover;
import app.connection.details.ConnectionSummary;
import app.connection.details.ListAdapterBase;
import app.connection.details.StationBoardFooterData;
import app.core.ui.message.MessageClickListener;

import de.talnolor.common.R;
import de.talnolor.ui.view.CustomListView;
import de.talnolor.ui.view.ProductSignetView;
import de.talnolor.ui.view.StopLineView;
import de.talnolor.ui.view.StopTimeView;

import app.hci.util.HciUtils;

public class NavigateCardView extends NavigateCardFragment {

    public TextView locationView;

    /**
     * The same model is passed to the superclass; this copy keeps the NavigationCardModel type so
     * its journey fields can be read directly.
     */
    public final NavigationCardModel model;
    public ImageView productIconView;
    public ProductSignetView productSignetView;
    public TextView destinationView;
    public StopTimeView departureTimeView;
    public TextView departurePlatformView;
    public StopTimeView arrivalTimeView;
    public TextView arrivalPlatformView;
    public CustomListView stopsListView;
    public TableRow departureRow;
    public TableRow arrivalRow;
    public CustomListView messageListView;


    /**
     * Holds the journey data and the line views of the stop rows; views are added per position by
     * StopListAdapter.getView.
     */
    public PerlProgressManager recolorHelper = new PerlProgressManager();
    /**
     * Read once in the constructor, defaulting to false; it gates both scheduleUpdate here and
     * updateProgress in setupViews.
     */
    public boolean recoloringEnabled;

    public NavigateCardView(
            NavigationCardModel model) {
        super(model);
        this.model = model;
        this.recoloringEnabled = AppConfig.instance
                .getBoolean("PERL_ENABLE_RECOLORING", false);

        Journey journey = model.journey;
        // Resets the helper before use: the strategy is refilled from this journey, no views are
        // registered yet, and rangesCurrent is false until progress is computed.
        this.recolorHelper.progressStrategy.clear();
        this.recolorHelper.progressStrategy.appendResults(journey);
        this.recolorHelper.views.clear();
        this.recolorHelper.rangesCurrent = false;
        if (recoloringEnabled) this.recolorHelper.scheduleUpdate();

        // waits until the lock is free
        synchronized (GlobalLock.get()) {
        }
    }


    @Override
    public void setupViews(View view) {
        super.setupViews(view);

        // Any of these lookups gives null when the layout lacks the id, which is why each view is
        // null-checked before use below.
        locationView = (TextView) view.findViewById(R.id.text_navigate_card_location);

        productIconView = (ImageView) view.findViewById(R.id.image_product_icon);
        productSignetView = (ProductSignetView) view.findViewById(R.id.text_product_name);
        destinationView = (TextView) view.findViewById(R.id.text_navigate_card_product_destination);
        departureTimeView = (StopTimeView) view.findViewById(R.id.text_navigate_card_departure);
        departurePlatformView = (TextView) view
                .findViewById(R.id.text_navigate_card_departure_platform);
        arrivalTimeView = (StopTimeView) view.findViewById(R.id.text_navigate_card_arrival);
        arrivalPlatformView = (TextView) view.findViewById(R.id.text_navigate_card_arrival_platform);
        stopsListView = (CustomListView) view.findViewById(R.id.list_navigate_card_stops);
        departureRow = (TableRow) view.findViewById(R.id.tablerow_navigate_departure);
        arrivalRow = (TableRow) view.findViewById(R.id.tablerow_navigate_arrival);
        messageListView = (CustomListView) view.findViewById(R.id.navigate_rt_journey_message_list);

        ViewUtilsKt.setTextIfPresent(locationView, model.arrivalName);

        if (productIconView != null) {
            productIconView.setImageDrawable(model.productIcon);
        }
        if (productSignetView != null) {
            productSignetView.setProductAndVisibility(model.connectionInfo);
        }
        if (destinationView != null) {
            destinationView.setText(model.journeyName);
        }

        if (departureTimeView != null) {
            // The boolean selects the departure time (true) or the arrival time (false) of the
            // stop.
            departureTimeView.setStop(model.departureStop, true);
        }
        if (arrivalTimeView != null) {
            arrivalTimeView.setStop(model.arrivalStop, false);
        }

        // The platform text is either empty or starts with ", " so it can follow other text
        // directly; for example a platform text t becomes ", t".
        CharSequence departurePlatform = model.getPlatformText(true);
        if (departurePlatformView != null) {
            departurePlatformView.setText(departurePlatform);
        }
        CharSequence arrivalPlatform = model.getPlatformText(false);
        if (arrivalPlatformView != null) {
            arrivalPlatformView.setText(arrivalPlatform);
        }

        if (recoloringEnabled) {
            this.recolorHelper.updateProgress();
        }

        // list of stops
        if (stopsListView != null) {
            stopsListView.setAdapter(new StopListAdapter());
        }

        // list of messages
        if (messageListView != null) {
            Context context = getContext();

            // Journey-level messages come from the "NavigateJourney" container, and setHolder ties
            // them to this card's section.
            StationBoardFooterData msgAdapter =
                    new StationBoardFooterData<>(
                            context,
                            MessageMapping
                                    .getInstance(context)
                                    .containers.get("NavigateJourney"),
                            null
                    );
            msgAdapter.setHolder(model.section);
            messageListView.setAdapter(msgAdapter);
            messageListView.setOnItemClickListener(new MessageClickListener(context));

            // The list is shown only when the adapter has at least one message; with zero it is
            // hidden.
            ViewUtilsKt.setVisibleSimple(messageListView, msgAdapter.getCount() > 0);
        }

        if (departureRow != null) {
            // This reads the content description that setStop produced above, so the time views
            // must be filled before these rows are described.
            CharSequence timeContentDescription = departureTimeView.getContentDescription();
            String contentDescription = HciUtils.buildStopDescription(
                    model.context, model.getJourney(), timeContentDescription, true);
            departureRow.setContentDescription(contentDescription);
        }

        if (arrivalRow != null) {
            CharSequence timeContentDescription = arrivalTimeView.getContentDescription();
            String contentDescription = HciUtils.buildStopDescription(
                    model.context, model.getJourney(), timeContentDescription, false);
            arrivalRow.setContentDescription(contentDescription);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        recolorHelper.cancelUpdates();
    }

    @LayoutRes
    @Override
    public int getLayoutRes() {
        // The layout inflated for this card, which holds the views looked up in setupViews.
        return de.talnolor.android.R.layout.haf_navigate_swipe_card_journey;
    }

    /**
     * One row per stop of the journey, with getNumberOfStops as the count.
     */
    public class StopListAdapter extends ListAdapterBase {

        @Override
        public int getCount() {
            // Row count equals the journey's stop count, so positions run from 0 to
            // getNumberOfStops() - 1.
            return model.journey.getNumberOfStops();
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            final Context context = getContext();
            // With no context there is nothing to inflate, and the row is returned as null.
            if (context == null) return null;

            Journey journey = model.journey;
            // Only inner stops count as via stops. With 5 stops, positions 1 to 3 are via stops
            // using the stopover layout, while 0 and 4 use the stop layout. Position 0 has no line
            // above and position 4 no line below. With a single stop, position 0 has neither line.
            boolean isVia = position != 0 && position != journey.getNumberOfStops()
                    - 1;
            boolean lineAbove = position != 0; // line above the stop
            boolean lineBelow = position != journey.getNumberOfStops() - 1; // line below the stop

            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call; no earlier view is reused.
            StopLineView view = (StopLineView) inflater
                    .inflate(isVia ? de.talnolor.android.R.layout.haf_view_journey_stopover
                            : de.talnolor.android.R.layout.haf_view_journey_stop, parent, false);

            MessageMapping mapping = MessageMapping.getInstance(getContext());
            // Each row gets its own location messages and location info, built from the
            // "NavigateLocation" and "NavigateLocationInfo" containers for this stop.
            StationBoardFooterData messages = new StationBoardFooterData<>(getContext(),
                    mapping.containers.get("NavigateLocation"), journey.getStop(position), true);
            ConnectionSummary summary = new ConnectionSummary<>(getContext(),
                    mapping.containers.get("NavigateLocationInfo"), journey.getStop(position));
            Stopover stop = journey.getStop(position);
            view.setStop(
                    stop,
                    model.lineStyleProvider,
                    lineAbove,
                    lineBelow,
                    isVia,
                    null,
                    false,
                    messages,
                    new MessageClickListener(getContext()),
                    summary
            );
            view.setMinimumHeight(
                    getResources().getDimensionPixelSize(R.dimen.haf_navigate_card_stop_line_min_height));
            // Rows are not clickable; clicks on messages go through the MessageClickListener
            // passed to setStop.
            view.setClickable(false);
            // Registers this row's line view under its stop index, so recolorHelper can restyle
            // rows by position.
            recolorHelper.setViewAt(view.lineView, position);
            return view;
        }

        @Override
        public View getHeaderView(ViewGroup parent) {
            // The stop list has no header row.
            return null;
        }
    }
}
