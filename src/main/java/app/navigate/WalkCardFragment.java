/*
 * Card for one section of the journey. Besides the head from the base fragment, it shows the
 * arrival name, optional check-in and check-out rows, the following journey when the section card
 * is standalone, a list of stops and a list of messages for the section. Its data comes from the
 * NavigationSectionCard and its IV section. Tapping a stop collapses the panel and zooms the map,
 * held through a weak reference, to that stop's part of the route. onResume adds a one-shot layout
 * listener that adjusts the scroll view height once sizes are known.
 */
package app.navigate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import app.common.FragmentTracker;
import app.common.ViewUtilsKt;
import app.connection.details.ListAdapterBase;
import app.connection.details.SectionAdapter;
import app.connection.details.StationBoardFooterData;
import app.core.ui.message.MessageClickListener;
import app.config.messages.MessageContainer;
import app.config.messages.MessageMapping;
import app.push.subscription.Route;
import app.push.subscription.Stop;
import app.map.api.MapOptions;
import app.hci.util.HciUtils;

import de.talnolor.common.R;
import de.talnolor.data.GeoPoint;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.slidinguppanel.SlidingUpPanelLayout;
import de.talnolor.ui.view.CustomListView;
import de.talnolor.ui.view.IVNavigationLineView;
import de.talnolor.ui.view.ProductSignetView;
import de.talnolor.ui.view.StopTimeView;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class WalkCardFragment extends NavigateCardFragment {
    public final NavigationSectionCard sectionCard;

    /**
     * Held weakly so the card does not keep the map screen alive; get() can return null, and the
     * click listener then only collapses the panel.
     */
    public WeakReference<BasicMapScreen> mapScreenRef;

    public TextView locationText;

    public TextView stopsHeadText;
    public CustomListView stopsList;
    public CustomListView gisMessageList;

    public ImageView productIcon;
    public ProductSignetView productSignet;

    public View changeDepartureView;
    public View followingJourneyGroup;
    public StopTimeView departureTime;

    public View checkinGroup;
    public ImageView checkinIcon;
    public TextView checkinText;

    public View checkoutGroup;
    public ImageView checkoutIcon;
    public TextView checkoutText;

    public WalkCardFragment(NavigationSectionCard sectionCard, WeakReference<BasicMapScreen> mapScreenRef) {
        super(sectionCard);
        this.sectionCard = sectionCard;
        this.mapScreenRef = mapScreenRef;

        synchronized (FragmentTracker.getInstance()) {
        }
    }

    @Override
    public void setupViews(View view) {
        // super runs first so the head and the journey message list are bound before the
        // card-specific views.
        super.setupViews(view);

        // A lookup yields null when the layout lacks that view, hence the null checks before use
        // below.
        locationText = (TextView) view.findViewById(R.id.text_navigate_card_location);

        productIcon = view.findViewById(R.id.image_product_icon);
        productSignet = view.findViewById(R.id.text_product_name);

        followingJourneyGroup = view.findViewById(R.id.group_navigate_following_journey);
        departureTime = view.findViewById(R.id.text_navigate_card_departure);

        checkinGroup = view.findViewById(R.id.group_navigate_checkin);
        checkinIcon = view.findViewById(R.id.image_navigate_card_checkin);
        checkinText = view.findViewById(R.id.text_navigate_card_checkin);

        checkoutGroup = view.findViewById(R.id.group_navigate_checkout);
        checkoutIcon = view.findViewById(R.id.image_navigate_card_checkout);
        checkoutText = view.findViewById(R.id.text_navigate_card_checkout);

        stopsHeadText = view.findViewById(R.id.text_navigate_card_stops_head);
        stopsList = view.findViewById(R.id.list_navigate_card_stops);
        gisMessageList = (CustomListView) view.findViewById(R.id.navigate_rt_gis_message_list);
        changeDepartureView = view.findViewById(R.id.text_navigate_change_departure);

        ViewUtilsKt.setTextIfPresent(locationText, sectionCard.arrivalName);

        // A standalone card shows the following journey's icon, product and departure time;
        // otherwise that group and the product signet are hidden.
        if (sectionCard.isStandalone) {
            ViewUtilsKt.setVisibleSimple(followingJourneyGroup, true);
            if (productIcon != null) {
                productIcon.setImageDrawable(sectionCard.connectionIcon);
            }
            if (productSignet != null) {
                productSignet.setProductAndVisibility(sectionCard.connectionSection);
            }
            if (departureTime != null) {
                departureTime.setStop(sectionCard.connectionLine, true);
            }
        } else {
            ViewUtilsKt.setVisibleSimple(followingJourneyGroup, false);
            ViewUtilsKt.setVisibleSimple(productSignet, false);
        }

        // The check-in and check-out rows are shown only when the card has a previous or next
        // element, and they are filled only then.
        ViewUtilsKt.setVisibleSimple(checkinGroup, sectionCard.hasPrevious);
        if (sectionCard.hasPrevious) {
            if (checkinIcon != null) {
                checkinIcon.setImageDrawable(sectionCard.previousIcon);
            }
            if (checkinText != null) {
                checkinText.setText(sectionCard.previousText);
            }
        }

        ViewUtilsKt.setVisibleSimple(checkoutGroup, sectionCard.hasNext);
        if (sectionCard.hasNext) {
            if (checkoutIcon != null) {
                checkoutIcon.setImageDrawable(sectionCard.nextIcon);
            }
            if (checkoutText != null) {
                checkoutText.setText(sectionCard.nextText);
            }
        }

        if (stopsHeadText != null) {
            CharSequence headList = sectionCard.context.getText(
                    sectionCard.isWalkOrTransfer() ? R.string.haf_navigate_walklist_head : R.string.haf_navigate_drivelist_head);
            stopsHeadText.setText(headList);
            // The heading is visible only when isEmpty2 holds, the same condition under which
            // StopListAdapter reports any rows, so the heading and the list appear together.
            stopsHeadText.setVisibility(sectionCard.getIvSection().isEmpty2() ? View.VISIBLE : View.GONE);
        }

        if (sectionCard.isStandalone && changeDepartureView != null) {
            CharSequence contentDescription = departureTime.getContentDescription();
            // The change-departure view gets an accessibility description built from the departure
            // time view's own description.
            String accessMessage = HciUtils.buildStopDescription(sectionCard.context, sectionCard.connectionSection, contentDescription, true);
            changeDepartureView.setContentDescription(accessMessage);
        }

        if (stopsList != null) {
            stopsList.setAdapter(new StopListAdapter());
            stopsList.setOnItemClickListener(new StopClickListener());
        }

        if (gisMessageList != null) {
            MessageMapping mappingGis = MessageMapping.getInstance(getContext());
            MessageContainer containerGis = mappingGis.containers.get("NavigateGis");

            // GIS messages come from the NavigateGis container with the IV section as holder; the
            // list is hidden when that yields no messages, and taps go to MessageClickListener.
            SectionAdapter adapterGis = new StationBoardFooterData<>(getContext(), containerGis, null);
            adapterGis.setHolder(sectionCard.getIvSection());
            gisMessageList.setAdapter(adapterGis);
            gisMessageList.setOnItemClickListener(new MessageClickListener(getContext()));

            ViewUtilsKt.setVisibleSimple(gisMessageList, adapterGis.getCount() > 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        View view = getView();
        // getView returns null once the view is destroyed, so nothing is registered then.
        if (view == null) {
            return;
        }

        final View scrollView = view.findViewById(R.id.scroll_view_navigate);
        final View scrollableContent = view.findViewById(R.id.scrollable_content_navigate);

        // A listener is added on each resume; it removes itself after its first callback, so
        // repeated resumes do not pile them up.
        if (scrollView != null && scrollableContent != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new WalkCardLayoutListener(this, scrollView, scrollableContent, view));
        }
    }

    @Override
    public @LayoutRes int getLayoutRes() {
        return de.talnolor.android.R.layout.haf_navigate_swipe_card_walk;
    }

    public class StopListAdapter extends ListAdapterBase {

        @Override
        public int getCount() {
            // Rows exist only when isEmpty2 holds; then there is one row per stop of the IV
            // section.
            return sectionCard.getIvSection().isEmpty2() ? sectionCard.getIvSection().getStops().size() : 0;
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            Context context = getContext();
            // A detached fragment has no context, so no row view is built.
            if (context == null) {
                return null;
            } else {
                // A new line view is built for every call, with no reuse; its separator is hidden
                // and a minimum height is applied.
                IVNavigationLineView navLineView = new IVNavigationLineView(context);
                navLineView.setNavigationElement(sectionCard.getIvSection(),
                        sectionCard.getIvSection().getStops().get(position),
                        "NavigateNavigationElement",
                        sectionCard.cardType);
                navLineView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.haf_navigate_card_stop_line_min_height));
                navLineView.separatorView.setVisibility(View.GONE);

                return navLineView;
            }
        }

        @Override
        public View getHeaderView(ViewGroup parent) {
            return null;
        }

    }

    public class StopClickListener implements CustomListView.OnItemClickListener {

        // Collapses the card and zooms the map to the route part of the clicked element
        @Override
        public void onItemClick(ViewGroup parent, View view, int position) {
            // The panel collapses before any check, so a tap collapses it even when the map is
            // gone or the zoom is skipped.
            if (slidingPanel != null) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            BasicMapScreen mapScreen = mapScreenRef.get();
            if (mapScreen == null) {
                return;
            }

            Route route = sectionCard.getIvSection().getRoute();
            if (route == null) {
                return;
            }

            Stop stop = sectionCard.getIvSection().getStops().get(position);
            // The stop number is the start index into the route points and the stop index is the
            // end index; negative values fall back to the first and the last point.
            int indexStart = (stop.getStopNumber() >= 0) ? stop.getStopNumber() : 0;

            Vector<GeoPoint> points = route.getPoints();
            if (points.size() == 0) {
                return;
            }
            int indexEnd = (stop.getIndex() >= 0) ? stop.getIndex() : points.size() - 1;

            // Both indexes must lie inside the points; for example, with 10 points, stop number -1
            // and index -1 give the range 0 to 9, but an index of 12 skips the zoom.
            if (points.size() > indexStart && points.size() > indexEnd) {
                GeoPoint start = points.elementAt(indexStart);
                GeoPoint end = points.elementAt(indexEnd);

                // The start point becomes the map selection, and the map request carries start and
                // end as its points.
                mapScreen.setSelectionPoint(start);

                MapOptions mapOptions = new MapOptions();
                mapOptions.setEnabled(true);
                GeoPoint[] geoPointArr = new GeoPoint[]{start, end};
                mapOptions.points = geoPointArr;

                mapScreen.applyMapRequest(mapOptions);
            }
        }
    }
}
