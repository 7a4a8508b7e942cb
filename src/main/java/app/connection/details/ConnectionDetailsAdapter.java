/*
 * Builds every row view for one connection's details list once, in the constructor, and hands them
 * out by position to the base adapter. For each section it adds an optional top stop row (from the
 * departure stop), an expandable block for the leg, and an optional bottom stop row (from the
 * arrival stop). A change row goes between two ExtendedSections that follow each other directly.
 * Each line-drawing view is registered with the shared dividerManager under its section index and
 * position. Expanding or collapsing a stop list later adds or removes that section's stop views
 * from the same manager.
 */
package app.connection.details;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import app.adapter.HeaderAdapter;
import app.client.common.MapSupport;
import app.common.PerlProgressManager;
import app.common.ProductIcon;
import app.common.ViewUtilsKt;
import app.common.WalkProduct;
import app.core.AppComponents;
import app.core.AppConfig;
import app.config.messages.MessageMapping;
import app.push.subscription.Connection;
import app.push.subscription.ExtendedSection;
import app.push.subscription.Leg;
import app.push.subscription.Stopover;
import app.push.subscription.TransportSection;
import app.callback2.ProgressListener;
import app.events.request.RequestError;
import de.talnolor.maps.screen.BasicMapScreen;
import app.connection.overview.ConnectionDetailsFragment;
import app.client.ui.toggle.StopsToggleListener;
import app.client.ui.toggle.WalkToggleListener;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.ui.view.ChangeLineView;
import de.talnolor.ui.view.ExpandView;
import de.talnolor.ui.view.ProductLineView;
import de.talnolor.ui.view.StopLineView;

import app.hci.util.HciUtils;

import java.util.ArrayList;
import java.util.List;
import app.core.TalnolorBaseActivity;

public class ConnectionDetailsAdapter extends ConnectionDetailsBaseAdapter {

    /**
     * Filled once by the constructor; getItemCount and getItemView read from it, so the list only
     * changes if buildItems is called on it again.
     */
    public List<View> items;
    /**
     * Shared with every StopsController and NavigationLineProvider built here, so it holds the
     * perl views of the whole connection in one place.
     */
    public PerlProgressManager dividerManager = new PerlProgressManager();

    /**
     * Read only by PreviewMapClickListener when it is clicked, so it may be set after
     * construction.
     */
    public HeaderAdapter.Listener itemClickListener;
    /**
     * Looked up by ProductLineListener at the moment of each callback; while null, partial-search
     * events are dropped.
     */
    public ExpandListener expandListener;
    public AppComponents host;
    public boolean dividersEnabled;
    public boolean recoloringEnabled;

    /**
     * The two flags are set before buildItems runs because buildItems reads both of them.
     */
    public ConnectionDetailsAdapter(AppComponents host, Connection connection) {
        super(host.getContext(), connection);

        this.host = host;

        dividersEnabled = context.getResources().getBoolean(R.bool.haf_oldlist_dividers_enabled);
        recoloringEnabled = AppConfig.instance.getBoolean("PERL_ENABLE_RECOLORING", false);

        // The manager is given the connection before buildItems inserts any views into it.
        dividerManager.loadRoute(connection);

        items = buildItems(null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public View getPlaceholderView(ViewGroup parent) {
        return new View(parent.getContext());
    }

    @Override
    public View getItemView(int position, ViewGroup parent) {
        return items.get(position);
    }

    /**
     * Appends to the given list, or to a new one when null is passed. Views are added in screen
     * order, and each perl view is registered with dividerManager as it is created.
     */
    public final List<View> buildItems(List<View> items) {

        ExpandView.DividerMode never = ExpandView.DividerMode.NEVER;
        ExpandView.DividerMode onlyWhenExpand = ExpandView.DividerMode.EXPANDED_ONLY;
        ExpandView.DividerMode allways = ExpandView.DividerMode.ALLWAYS;

        if (items == null) {
            items = new ArrayList<>();
        }

        for (int n = 0; n < connection.getSectionCount(); ++n) {
            Leg leg = connection.getSection(n);

            if (leg instanceof ExtendedSection) {
                ExtendedSection section = (ExtendedSection) leg;

                addArrivalLine(items, section, n);

                final ExpandView expand = new ExpandView(context);
                // When the flag is off, the ExpandView keeps its own default divider modes.
                if (dividersEnabled) {
                    expand.setContentDividerMode(allways);
                    expand.setTitleDividerMode(onlyWhenExpand);
                    expand.setLastDividerMode(never);
                }

                expand.expandAlwaysEnabled = true;
                expand.updateHeader();

                final StopsController stops = new StopsController(host, connection, n, dividerManager, new ProductLineListener(connection, n));

                expand.contentProvider = stops;
                expand.updateContent();
                // Opening or closing the block runs setStopsExpanded, which moves this leg's stop
                // views in or out of dividerManager.
                ExpandView.OnExpandChangeListener expandChangeListener = (expand1, expand2) -> setStopsExpanded(stops, expand1, expand2);
                if (!expand.expandListeners.contains(expandChangeListener)) {
                    expand.expandListeners.add(expandChangeListener);
                }

                // If at most one filtered section remains and the line has no extra info, -1 is
                // passed instead of the expand icon. For example, a count of 1 gives -1, while a
                // count of 3 gives haf_ic_expand.
                int stopsCount = HciUtils.countFilteredSections(section, MainConfig.instance2.isHideStopsWithNoTimes(), false, -1);
                stops.lineView.setRightCommandButtonIcon((stopsCount <= 1 && !stops.lineView.hasExtraInfo()) ? -1 : de.talnolor.android.R.drawable.haf_ic_expand);
                stops.lineView.setRightCommandButtonDescription(host.getContext().getString(R.string.haf_descr_stops_show));

                StopsToggleListener toggleListener = new StopsToggleListener(expand, section, host);
                toggleListener.showDescriptionRes = R.string.haf_descr_stops_show;
                toggleListener.hideDescriptionRes = R.string.haf_descr_stops_hide;
                stops.lineView.setRightCommandButtonListener(toggleListener);
                expand.setTag(section);

                items.add(expand);
                addDepartureLine(items, section, n);

                // A change row is added only when the next section is also an ExtendedSection. It
                // is registered with -1 for both indices.
                if (hasWalkAfter(n)) {
                    ChangeLineView changeView = new ChangeLineView(host.getContext());
                    items.add(changeView);
                    dividerManager.insertView(changeView.perlView, null, -1, -1);
                }
            } else if (leg instanceof TransportSection) {
                TransportSection walk = (TransportSection) leg;
                // Round-trip walks are skipped entirely (no rows at all) unless
                // SHOW_HIDDEN_FOOTWALKS is set.
                if(shouldShowFootwalk(walk)) {
                    boolean isEntry = n == 0;
                    if(!isEntry) {
                        Leg prev = findPreviousSection(n);
                        // A later walk gets its own top row only when the nearest shown earlier
                        // leg is also a walk that is not a check-in, and this walk is not a
                        // check-out. If every earlier leg is a hidden walk, prev is null and no
                        // top row is added.
                        isEntry = prev instanceof TransportSection
                                && ((TransportSection) prev).getGisType() != TalnolorDataTypes.IVGisType.CHECKIN
                                && walk.getGisType() != TalnolorDataTypes.IVGisType.CHECKOUT;
                    }
                    if(isEntry) {
                        addArrivalLine(items, walk, n);
                    }

                    final ExpandView expand = new ExpandView(host.getContext());
                    if (dividersEnabled) {
                        expand.setContentDividerMode(allways);
                        expand.setTitleDividerMode(onlyWhenExpand);
                        expand.setLastDividerMode(never);
                    }

                    NavigationLineProvider holder = new NavigationLineProvider(host, connection, n, dividerManager, new ProductLineListener(connection, n));
                    expand.contentProvider = holder;
                    expand.updateContent();
                    // Non-shared walks never show a title divider, and the provider is told the
                    // same through hideTitleDivider.
                    if(!walk.isShared()) {
                        expand.setTitleDividerMode(never);
                    }
                    holder.hideTitleDivider = !walk.isShared();

                    boolean isExpandable = false;
                    // Check-in and check-out walks get no right button and stay non-expandable.
                    if(walk.getGisType() == TalnolorDataTypes.IVGisType.CHECKIN || walk.getGisType() == TalnolorDataTypes.IVGisType.CHECKOUT) {
                        // deactivate expanding for these
                    } else if (walk.isShared() || holder.lineView.hasExtraInfo()) {
                        holder.lineView.setRightCommandButtonIcon(de.talnolor.android.R.drawable.haf_ic_expand);
                        isExpandable = true;

                        WalkToggleListener toggleListener = new WalkToggleListener(expand, walk, host, new FootwalkCallback());
                        toggleListener.shared = walk.isShared();
                        toggleListener.showDescriptionRes = R.string.haf_descr_walk_show;
                        toggleListener.hideDescriptionRes = R.string.haf_descr_walk_hide;

                        holder.lineView.setRightCommandButtonListener(toggleListener);
                        holder.lineView.setRightCommandButtonDescription(host.getContext().getString(R.string.haf_descr_walk_show));
                    } else if (holder.lineView.shouldShowWalkPreviewMap()) {
                        holder.lineView.setRightCommandButtonIcon(de.talnolor.android.R.drawable.haf_ic_map);
                        holder.lineView.setRightCommandButtonClickable(false);
                        holder.lineView.setRightCommandButtonBackground(null);
                        holder.lineView.setRightCommandButtonDescription(host.getContext().getString(R.string.haf_descr_map_show));
                    }

                    // For a connection made of this single expandable walk, the block is opened at
                    // build time by clicking the button, so the toggle listener runs just as it
                    // would for a user tap. The null check covers a line view with no action
                    // button.
                    if (AppConfig.instance.getBoolean("DETAILS_EXPAND_IV_CONNECTION", true) &&
                            connection.getSectionCount() == 1 && isExpandable && !expand.expanded) {
                        ImageButton imageButton = holder.lineView.rightActionButton;
                        if (imageButton != null) {
                            imageButton.performClick();
                        }
                    }

                    // The line itself does not respond to taps; only the preview map opens the
                    // map, through PreviewMapClickListener.
                    holder.lineView.setClickable(false);
                    holder.lineView.setPreviewMapClickListener(new PreviewMapClickListener(walk));
                    holder.lineView.setPreviewMapContentDescription(host.getContext().getString(R.string.haf_descr_map_walk_show));
                    expand.setTag(walk);

                    items.add(expand);

                    // Only the final section adds a bottom row for a walk. A walk in the middle
                    // relies on the next leg's rows.
                    boolean isExit = n == connection.getSectionCount() - 1;
                    if (isExit) {
                        addDepartureLine(items, walk, n);
                    }
                }
            }
        }

        // Progress is computed or reset only after every view has been inserted. Without
        // recoloring, the manager is set to progress 0.
        if (recoloringEnabled) {
            dividerManager.updateProgress();
        } else {
            dividerManager.applyProgress(0);
        }

        return items;
    }

    /**
     * Searches backwards and skips hidden walks. It returns the nearest ExtendedSection or shown
     * walk, or null when there is none (always null for n = 0).
     */
    public final Leg findPreviousSection(int n) {
        for(int i=n-1; i>=0; --i) {
            Leg leg = connection.getSection(i);
            if(!(leg instanceof TransportSection)
                    || shouldShowFootwalk((TransportSection) leg)) {
                return leg;
            }
        }
        return null;
    }

    /**
     * Non-round-trip walks are always shown; round-trip walks are shown only when
     * SHOW_HIDDEN_FOOTWALKS is true.
     */
    public final boolean shouldShowFootwalk(TransportSection leg) {
        return !leg.isRoundTrip() || AppConfig.instance.getBoolean("SHOW_HIDDEN_FOOTWALKS", false);
    }

    /**
     * Adds the stop row that sits above a leg. It is built from the leg's departure stop and
     * registered at position 0 of the leg.
     */
    public final void addArrivalLine(List<View> items, Leg leg, int legNumber) {
        LayoutInflater li = LayoutInflater.from(context);
        // Inflated without a parent because the view is stored in items and only attached later by
        // the list.
        StopLineView stopLineView = (StopLineView) li.inflate(de.talnolor.android.R.layout.haf_view_details_stop, null, false);

        Resources res = host.getContext().getResources();

        stopLineView.setMinimumHeight(res.getDimensionPixelSize(R.dimen.haf_min_conn_line_height));
        stopLineView.setShowBottomDivider(context.getResources().getBoolean(R.bool.haf_dividers_enabled));
        ViewUtilsKt.setClickableViewBackground(stopLineView);

        Stopover locationInfo = leg.getDepartureStop();
        WalkProduct stopProduct = new WalkProduct(context, leg, leg.getOrigin());
        MessageMapping messageMapping = MessageMapping.getInstance(host.getContext());
        StationBoardFooterData location = new StationBoardFooterData<>(context, messageMapping.containers.get("ConnectionDetailsLocation"), locationInfo, false);

        ConnectionSummary locationInfoDetails = new ConnectionSummary<>(context, messageMapping.containers.get("ConnectionDetailsLocationInfo"), locationInfo);

        // The cancelled flag is set only for an ExtendedSection whose problem state is CANCEL. The
        // walk flag is set for any TransportSection.
        stopLineView.setStop(locationInfo, stopProduct, false, true, false, null,
                leg instanceof ExtendedSection && (((ExtendedSection) leg).getProblemState() == TalnolorDataTypes.ProblemState.CANCEL),
                leg instanceof TransportSection,
                location, null, locationInfoDetails);

        // The upper line takes the previous shown walk's colour and style. If instead the previous
        // and current sections are both ExtendedSections, it gets the walk colour and style. For
        // example, with sections 1 and 2 both ExtendedSections, legNumber 2 finds section 1 as
        // prev and falls through to hasWalkAfter(1), which is true.
        Leg prev = findPreviousSection(legNumber);
        if(prev instanceof TransportSection) {
            WalkProduct prevWalk = WalkProduct.create(context, prev);
            stopLineView.perlView.setUpperLineColor(prevWalk.getSortKey());
            stopLineView.perlView.setUpperLineStyle(prevWalk.getLineStyle());
        } else if(legNumber > 0 && hasWalkAfter(legNumber-1)) {
            stopLineView.perlView.setUpperLineColor(new ProductIcon(host.getContext(), res.getString(R.string.haf_prodkey_walk)).getColor());
            stopLineView.perlView.setUpperLineStyle(AppUtils.getWalkLineStyle());
        }

        stopLineView.perlView.setLowerLineStyle(stopProduct.getLineStyle());
        stopLineView.setTag(locationInfo);
        items.add(stopLineView);

        dividerManager.insertView(stopLineView.perlView, null, legNumber, 0);
    }


    /**
     * Adds the stop row below a leg. It is built from the arrival stop and registered at position
     * -1 of the leg.
     */
    public final void addDepartureLine(List<View> items, Leg leg, int legNumber) {
        LayoutInflater li = LayoutInflater.from(context);
        StopLineView stopLineView = (StopLineView) li.inflate(de.talnolor.android.R.layout.haf_view_details_stop, null, false);
        Resources res = host.getContext().getResources();

        stopLineView.setMinimumHeight(res.getDimensionPixelSize(R.dimen.haf_min_conn_line_height));

        // The last section's bottom row never gets a bottom divider.
        if (legNumber < connection.getSectionCount() - 1) {
            stopLineView.setShowBottomDivider(context.getResources().getBoolean(R.bool.haf_dividers_enabled));
        }
        ViewUtilsKt.setClickableViewBackground(stopLineView);

        // location
        Stopover locationInfo = leg.getArrivalStop();
        WalkProduct stopProduct = new WalkProduct(context, leg, leg.getOrigin());
        MessageMapping messageMapping = MessageMapping.getInstance(host.getContext());
        StationBoardFooterData location = new StationBoardFooterData<>(context, messageMapping.containers.get("ConnectionDetailsLocation"), locationInfo, false);

        // location info
        ConnectionSummary locationInfoDetails = new ConnectionSummary<>(context, messageMapping.containers.get("ConnectionDetailsLocationInfo"), locationInfo);

        stopLineView.setStop(locationInfo, stopProduct, true, false, false, null,
                leg instanceof ExtendedSection && (((ExtendedSection) leg).getProblemState() == TalnolorDataTypes.ProblemState.CANCEL),
                leg instanceof TransportSection,
                location, null, locationInfoDetails);

        Leg next = null;
        // Finds the first following section that is not a hidden walk. A hidden walk resets next
        // to null, so next stays null when all remaining sections are hidden walks.
        for (int i = legNumber + 1; i < connection.getSectionCount(); ++i) {
            next = connection.getSection(i);
            if (next instanceof TransportSection
                    && !shouldShowFootwalk((TransportSection) next)) {
                next = null;
            } else {
                break;
            }
        }

        // The lower line uses the next shown walk's product. If the next section is an
        // ExtendedSection right after this one, the walk colour and style are used instead.
        if (next instanceof TransportSection) {
            WalkProduct nextProduct = WalkProduct.create(context, next);
            stopLineView.perlView.setLowerLineColor(nextProduct.getSortKey());
            stopLineView.perlView.setLowerLineStyle(nextProduct.getLineStyle());
        } else if(hasWalkAfter(legNumber)) {
            stopLineView.perlView.setLowerLineColor(new ProductIcon(host.getContext(), res.getString(R.string.haf_prodkey_walk)).getColor());
            stopLineView.perlView.setLowerLineStyle(AppUtils.getWalkLineStyle());
        }
        stopLineView.perlView.setUpperLineStyle(stopProduct.getLineStyle());
        stopLineView.setTag(locationInfo);
        items.add(stopLineView);
        dividerManager.insertView(stopLineView.perlView, null, legNumber, -1);
    }

    /**
     * True only when this section and the next one are both ExtendedSections. For example,
     * sections [E, E] with legNumber 0 give true, while [E, T, E] gives false. The first check
     * keeps getSection(legNumber + 1) inside the range.
     */
    public final boolean hasWalkAfter(int legNumber) {
        return legNumber < connection.getSectionCount()-1
                && (connection.getSection(legNumber) instanceof ExtendedSection)
                && (connection.getSection(legNumber+1) instanceof ExtendedSection);
    }

    /**
     * Does nothing when the state is unchanged or the controller has no progress manager.
     * Otherwise it inserts or removes the stop views, then recomputes progress.
     */
    public static void setStopsExpanded(StopsController stops, ExpandView expand, boolean expanding) {
        if (expanding != stops.expanded && stops.progressManager != null) {
            stops.expanded = expanding;


            // Runs from the last index down to 0, skipping empty slots. Each view is inserted at
            // its own index relative to perlAnchor.
            for (int i = stops.perlViews.length; --i >= 0; ) {
                if (stops.perlViews[i] != null) {
                    if (expanding) {
                        stops.progressManager.insertView(stops.perlViews[i], stops.perlAnchor, stops.sectionIndex, i);
                    } else if (stops.progressManager.views.remove(stops.perlViews[i])) {
                        stops.progressManager.rangesCurrent = false;
                    }
                }
            }

            stops.progressManager.updateProgress();
        }
    }

    public interface ExpandListener {
        void onExpandChanged(Connection connection, int legIndex, boolean expand, int callCount);
    }


    /**
     * Carries the leg index, so the partial-search event reports which section changed.
     */
    public class ProductLineListener implements ProductLineView.PartialSearchListener {

        public final int index;
        public final Connection connection;

        public ProductLineListener(Connection connection, int index) {
            this.connection = connection;
            this.index = index;
        }

        @Override
        public void onPartialSearch(boolean expand, int callCount) {
            // The field is read at call time, so a listener assigned after the adapter was built
            // still receives events.
            ExpandListener listener = expandListener;
            if (listener != null) {
                listener.onExpandChanged(connection, index, expand, callCount);
            }
        }
    }

    /**
     * Given to each WalkToggleListener; both callbacks do nothing.
     */
    public class FootwalkCallback implements ProgressListener {
        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(RequestError requestError) {

        }
    }

    /**
     * Opens a map for the leg's preview. itemClickListener has to be a
     * ConnectionDetailsFragment.HeaderAdapterListener; any other type throws ClassCastException here.
     */
    public class PreviewMapClickListener implements View.OnClickListener {

        public Leg leg;

        public PreviewMapClickListener(Leg leg) {
            this.leg = leg;
        }

        @Override
        public void onClick(View v) {
            HeaderAdapter.Listener listener = itemClickListener;
            if (listener != null) {
                Leg clickedLeg = leg;
                ConnectionDetailsFragment.HeaderAdapterListener handler = (ConnectionDetailsFragment.HeaderAdapterListener) listener;
                if (MapSupport.walkMapEnabled && clickedLeg instanceof TransportSection) {
                    BasicMapScreen screen = handler.fragment.createMapScreen(clickedLeg);
                    handler.fragment.talnolorContext.getNavigator().navigateTo(screen, handler.fragment, TalnolorBaseActivity.MODE_FORWARD);
                } else {
                    ConnectionDetailsFragment fragment = handler.fragment;
                    fragment.talnolorContext.getNavigator().navigateTo(fragment.createMapScreen(clickedLeg), fragment, TalnolorBaseActivity.MODE_FORWARD);
                }
            }
        }
    }
}
