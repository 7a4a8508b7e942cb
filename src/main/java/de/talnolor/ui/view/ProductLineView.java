/*
 * Shows one section of a connection as a list row that switches between a collapsed and an
 * expanded layout. setSection binds the section and its connection, builds the message adapters,
 * sorts the section's attributes into icon, high-priority and remaining groups, and fills the
 * product, frequency and altitude rows. setExpanded then chooses which rows show and rebuilds the
 * content description, so setSection must run before setExpanded. The walk preview map is built on
 * a background thread and applied on the main thread, and pendingMapShow carries a show request
 * across detach or hide. A partial-search dialog passes the chosen direction and minute offset to
 * a PartialSearchListener.
 */
package de.talnolor.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.main.bike.profile.BikeProfileHelper;
import app.common.TalnolorAttribute;
import app.common.ProductIcon;
import app.common.BitmapUtils;
import app.common.ViewUtilsKt;
import app.common.WalkProduct;
import app.core.AppComponents;
import app.core.AppConfig;
import app.config.messages.MessageMapping;
import app.push.subscription.Attribute;
import app.push.subscription.Connection;
import app.push.subscription.ExtendedSection;
import app.push.subscription.Holder;
import app.push.subscription.Journey;
import app.push.subscription.Leg;
import app.push.subscription.Part;
import app.push.subscription.SectionList;
import app.push.subscription.LineProduct;
import app.push.subscription.TransportSection;
import app.map.overlay2.MarkerLayer;
import app.map.overlay2.RouteMarkerOverlay;
import app.main.ui.details.AttributeAdapter;
import app.main.ui.details.IconizedAttributeAdapter;
import app.main.ui.details.JourneyAttributeAdapter;
import app.connection.details.StationBoardFooterData;
import app.tripplanner.search.PartialSearchValues;
import app.ui.spans.DrawableSpan;
import app.ui.spans.TextLayoutSpan;
import app.main.ui.view.BikeProfileWebViewClient;
import app.main.ui.view.ExpandedRefresher;
import app.main.ui.view.MapVisibilityUpdater;
import app.util.AppUtils;

import de.talnolor.android.R;
import de.talnolor.data.TalnolorDataTypes.IVGisType;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.perl.PerlView;

import app.hci.util.HciUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * List item view for one section in the connection details.
 * This view has a collapsed and an expanded state. Visibility of
 * some elements contained within this view is bound to that state.
 */
public class ProductLineView extends ExpandableView {

    /**
     * Receives the user's partial-search choice: earlier is true when the earlier radio button was
     * checked, and minutes is the PartialSearchValues value at the chosen or default index.
     */
    public interface PartialSearchListener {
        void onPartialSearch(boolean earlier, int minutes);
    }

    /**
     * Set by setSection and passed to BasicMapScreen when WalkPreviewLoader first creates the
     * preview map.
     */
    public AppComponents sectionContext;
    /**
     * Section bound by setSection. canSearchPartially and shouldShowWalkPreviewMap tolerate null
     * here, but the dialog, the attribute loop and the map loader dereference it.
     */
    public Leg journey;
    /**
     * Connection handed to createMapDataForItem together with journey when the preview map layer
     * is built.
     */
    public Connection sectionOptions;
    public PerlView perlView;
    public ImageView productIcon;
    public ProductSignetView lineNameView;
    public TextView productText;
    public TextView directionText;
    public TextView productInfoText;
    public ImageButton rightActionButton;
    public ImageView transferIcon;
    public TextView transferNameText;
    public TextView cycleText;
    public View travelInfoLayout;
    public TextView positiveAltitudeText;
    public TextView negativeAltitudeText;
    public TextView maximumAltitudeText;
    public TextView minimumAltitudeText;
    public View walkPreviewView;
    public Context context;
    public CustomListView upperMessageList;
    public CustomListView lowerMessageList;
    public CustomListView iconizedMessageList;
    public CustomListView iconizedAttrList;
    public CustomListView highPrioAttrList;
    public CustomListView productAttrList;
    public CustomListView trainInfoList;
    /**
     * Feeds upperMessageList, which shows only while collapsed; its description goes into the
     * content description only in that state.
     */
    public StationBoardFooterData<Leg> closedJourneyAdapter;
    /**
     * Feeds lowerMessageList, which shows only while expanded; described only in that state.
     */
    public StationBoardFooterData<Leg> openedJourneyAdapter;
    /**
     * Feeds iconizedMessageList, which shows in both states when it has entries; always described
     * when present.
     */
    public StationBoardFooterData<Leg> journeyInfoAdapter;

    public TextView partialSearchButton;
    /**
     * Generated in the constructor and set on walkPreviewView; shouldShowWalkPreviewMap looks the
     * preview up by this id.
     */
    public int walkPreviewViewId;
    public PartialSearchListener partialSearchListener;
    /**
     * Written by setExpanded and read by setSection, buildContentDescription and the map callbacks
     * to decide what is visible.
     */
    public boolean expanded = false;
    /**
     * Read only inside setSection, so setShowBottomDivider has to be called before setSection to
     * have an effect.
     */
    public boolean showBottomDivider = false;
    /**
     * Icon attributes for non-transport sections, at most four; filled by setSection.
     */
    public List<Holder<Attribute>> topAttributes = new ArrayList<>();
    /**
     * Attributes whose priority lies between 0 and the configured threshold.
     */
    public List<Holder<Attribute>> highPrioAttributes = new ArrayList<>();
    /**
     * Every attribute not placed in topAttributes or highPrioAttributes.
     */
    public List<Holder<Attribute>> otherAttributes = new ArrayList<>();
    /**
     * Kept here so a map screen created later still receives it; also pushed to an existing screen
     * by setPreviewMapClickListener.
     */
    public View.OnClickListener previewMapClickListener;
    public String previewMapDescription;
    /**
     * Created lazily by WalkPreviewLoader under a lock on this view and reused afterwards;
     * collapsing hides its container but keeps it.
     */
    public BasicMapScreen mapScreen;
    /**
     * Layer currently on mapScreen; removed before a new one is created, so reloads do not stack
     * layers.
     */
    public MarkerLayer mapData;
    /**
     * Supplies the labels, minute values and default index used by the partial-search dialog.
     */
    public PartialSearchValues partialSearchOptions;
    /**
     * Set when the row is detached or hidden while the map should show; consumed with
     * compareAndSet so exactly one later attach or VISIBLE change reloads the map.
     */
    public AtomicBoolean pendingMapShow = new AtomicBoolean(false);
    /**
     * Created by setSection; setExpanded reads it without a null check.
     */
    public BikeProfileHelper bikeProfileHelper;

    /**
     * Inflates the row layout into this view and looks up the child views; an id absent from the
     * inflated layout leaves its field null, which is why later code checks each field.
     */
    public ProductLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // attachToRoot is true, so the inflated children are added to this view and the
        // findViewById calls below search them.
        inflater.inflate(R.layout.haf_view_product_line, this, true);

        perlView = (PerlView) findViewById(de.talnolor.common.R.id.perl);
        productIcon = (ImageView) findViewById(de.talnolor.common.R.id.image_product_icon);
        productText = (TextView) findViewById(de.talnolor.common.R.id.text_product);
        lineNameView = (ProductSignetView) findViewById(de.talnolor.common.R.id.text_line_name);
        directionText = (TextView) findViewById(de.talnolor.common.R.id.text_direction);
        productInfoText = (TextView) findViewById(de.talnolor.common.R.id.text_product_infos);
        rightActionButton = (ImageButton) findViewById(de.talnolor.common.R.id.button_right_action);
        upperMessageList = (CustomListView) findViewById(de.talnolor.common.R.id.rt_upper_message_list);
        lowerMessageList = (CustomListView) findViewById(de.talnolor.common.R.id.rt_lower_message_list);
        iconizedMessageList = (CustomListView) findViewById(de.talnolor.common.R.id.rt_iconized_message_list);
        iconizedAttrList = (CustomListView) findViewById(de.talnolor.common.R.id.iconized_product_attr_list);
        highPrioAttrList = (CustomListView) findViewById(de.talnolor.common.R.id.high_prio_product_attr_list);
        productAttrList = (CustomListView) findViewById(de.talnolor.common.R.id.product_attr_list);
        trainInfoList = (CustomListView) findViewById(de.talnolor.common.R.id.train_info_list);
        transferIcon = (ImageView) findViewById(de.talnolor.common.R.id.image_product_icon_transfer);
        transferNameText = (TextView) findViewById(de.talnolor.common.R.id.text_product_name_transfer);
        cycleText = (TextView) findViewById(de.talnolor.common.R.id.text_product_cycle);
        travelInfoLayout = findViewById(de.talnolor.common.R.id.layout_connection_travel_infos);
        positiveAltitudeText = (TextView) findViewById(de.talnolor.common.R.id.text_connection_positive_altitude);
        negativeAltitudeText = (TextView) findViewById(de.talnolor.common.R.id.text_connection_negative_altitude);
        maximumAltitudeText = (TextView) findViewById(de.talnolor.common.R.id.text_connection_maximum_altitude);
        minimumAltitudeText = (TextView) findViewById(de.talnolor.common.R.id.text_connection_minimum_altitude);

        partialSearchButton = (TextView) findViewById(de.talnolor.common.R.id.button_partial_search);
        // The button exists only in some layouts, so no listener is set when it is missing.
        if (partialSearchButton != null) {
            partialSearchButton.setOnClickListener(view -> {
                // Each click inflates a fresh dialog view, so picker position and radio state
                // never carry over from an earlier dialog.
                final View searchView = LayoutInflater.from(getContext()).inflate(R.layout.haf_dialog_partialsearch, null);
                // The time picker is set up only when the flag is on; otherwise the positive
                // button uses the default index.
                if (AppConfig.instance.getBoolean("PARTIAL_SEARCH_TIMECHOOSER", false)) {
                    NumberPicker picker = (NumberPicker) searchView.findViewById(de.talnolor.common.R.id.picker_ps_time);
                    picker.setMinValue(0);
                    // NumberPicker throws unless the label array covers every index from 0 to
                    // getMaxIndex.
                    picker.setMaxValue(partialSearchOptions.getMaxIndex());
                    // Without wrapping, the wheel stops at the first and last values.
                    picker.setWrapSelectorWheel(false);
                    picker.setDisplayedValues(partialSearchOptions.getLabels());
                    picker.setValue(partialSearchOptions.getDefaultIndex());
                    picker.setVisibility(VISIBLE);
                }
                // Each direction's radio button is shown only when the journey allows that
                // direction.
                ViewUtilsKt.setVisible(searchView.findViewById(de.talnolor.common.R.id.radio_ps_earlier), journey.isMatching(true));
                ViewUtilsKt.setVisible(searchView.findViewById(de.talnolor.common.R.id.radio_ps_later), journey.isMatching(false));
                // When later is not possible, earlier is pre-checked, so OK without a tap still
                // sends earlier.
                if (!journey.isMatching(false)) {
                    ((RadioButton) searchView.findViewById(de.talnolor.common.R.id.radio_ps_earlier)).setChecked(true);
                }
                new AlertDialog.Builder(getContext()).setTitle(de.talnolor.common.R.string.haf_partialsearch_button)
                        .setView(searchView)
                        .setNegativeButton(de.talnolor.common.R.string.haf_cancel, null)
                        .setPositiveButton(R.string.haf_ok, (dialogInterface, i) -> {
                            // An unchecked earlier button is read as a later search.
                            final boolean earlier =
                                    ((RadioButton) searchView.findViewById(de.talnolor.common.R.id.radio_ps_earlier)).isChecked();
                            // This must test the same flag as the dialog setup, or the picker
                            // value would be read from a picker that was never configured.
                            int index = partialSearchOptions.getDefaultIndex();
                            if (AppConfig.instance.getBoolean("PARTIAL_SEARCH_TIMECHOOSER", false)) {
                                index = ((NumberPicker) searchView.findViewById(de.talnolor.common.R.id.picker_ps_time)).getValue();
                            }
                            // The chosen index picks the minute offset from the parallel values
                            // array.
                            final int minutes = partialSearchOptions.getValues()[index];
                            // Records a tracking event with the direction and the minute offset
                            // before the listener is called.
                            Webbug.trackEvent("partialsearch-triggered",
                                    new Webbug.KeyValue("type", earlier ? "earlier" : "later"),
                                    new Webbug.KeyValue("value", String.valueOf(minutes)));
                            // With no listener the choice is only tracked.
                            if (partialSearchListener != null)
                                partialSearchListener.onPartialSearch(earlier, minutes);
                        }).show();
            });
        }

        // When the layout has no preview view, walkPreviewViewId stays at its default and the
        // preview map is never shown.
        walkPreviewView = findViewById(de.talnolor.common.R.id.map_walk_preview);
        if (walkPreviewView != null) {
            // A generated id keeps this row's preview findable by shouldShowWalkPreviewMap.
            walkPreviewViewId = ViewUtilsKt.generateViewIdCompat();
            walkPreviewView.setId(walkPreviewViewId);
        }

        // Created after the click listener is set; this is enough because the listener reads it
        // only when clicked.
        partialSearchOptions = new PartialSearchValues(context);

        // Reads android:clickable from this view's XML attributes, defaulting to true, so rows are
        // clickable unless the layout says otherwise; recycle runs in finally even if reading
        // fails.
        TypedArray attributelessAttrs = getContext().getTheme().obtainStyledAttributes(attrs, new int[]{android.R.attr.clickable}, 0, 0);
        try {
            setClickable(attributelessAttrs.getBoolean(0, true));
        } finally {
            attributelessAttrs.recycle();
        }
    }

    /**
     * Builds the content description from the content of this view.
     */
    public final CharSequence buildContentDescription() {
        // Assembles spoken text in a fixed order: block prefix, title, note, stop details, info
        // messages, cycle, state-specific messages, attributes, then altitudes.
        Context context = getContext();
        Leg journey = this.journey;
        Resources resources = context.getResources();
        boolean isTransferred = false;
        StringBuilder base = new StringBuilder();
        // Only ExtendedSection sections get the block prefix and the direction note.
        if (journey instanceof ExtendedSection)
            isTransferred = true;
        if (isTransferred)
            base.append(resources.getString(de.talnolor.common.R.string.haf_descr_section_prefix_block));
        // Split at camel case so a title read aloud comes out as separate words.
        base.append(" ").append(HciUtils.splitCamelCase(AppUtils.getJourneyTitle(context, journey)));
        if (isTransferred) {
            // A null note becomes empty; otherwise the visual arrow is prefixed, trimmed, and then
            // swapped for its spoken word padded with spaces. For example, note "Harbour" becomes
            // arrow + " Harbour" and then " " + spoken arrow + "  Harbour".
            String note = AppUtils.getJourneyNote((ExtendedSection) journey);
            if (note == null)
                note = "";
            else
                note = context.getResources().getString(de.talnolor.common.R.string.haf_arrow_right) + " " + note;
            // Replace the arrow by its spoken form, surrounded by spaces.
            note = note.trim();
            final String oldArrow = resources.getString(de.talnolor.common.R.string.haf_arrow_right);
            final String newArrow = " " + resources.getString(de.talnolor.common.R.string.haf_descr_arrow_right) + " ";

            // An empty note adds nothing, so no dangling "; " follows the title.
            if (note != null && note.length() > 0)
                base.append("; ").append(note.replace(oldArrow, newArrow));
        }
        // A SpannableStringBuilder so CharSequence parts from adapters and views can be appended
        // as they are.
        SpannableStringBuilder builder = new SpannableStringBuilder(base.toString());
        // add data also shown in the visible views
        if (productInfoText != null && productInfoText.getVisibility() == VISIBLE)
            builder.append("; ").append(AppUtils.describeStopDetails(getContext(), this.journey, true, true, false, false));
        // Appended without a "; " separator, unlike the other parts.
        if (journeyInfoAdapter != null) {
            builder.append(journeyInfoAdapter.getDescription());
        }
        if (cycleText != null && cycleText.getVisibility() == VISIBLE) {
            builder.append("; ").append(cycleText.getText());
        }
        // Only the message adapter whose list is visible in the current state is described.
        if (!expanded && closedJourneyAdapter != null) {
            builder.append("; ").append(closedJourneyAdapter.getDescription());
        } else if (expanded && openedJourneyAdapter != null) {
            builder.append("; ").append(openedJourneyAdapter.getDescription());
        }

        // Attributes are read in the order top, high priority, other, after one prefix. For
        // example, three attributes give "; prefix a, b, c".
        if (topAttributes.size() > 0 || highPrioAttributes.size() > 0 || otherAttributes.size() > 0) {
            List<Holder<Attribute>> attributes = new ArrayList<>();
            attributes.addAll(topAttributes);
            attributes.addAll(highPrioAttributes);
            attributes.addAll(otherAttributes);
            builder.append("; ");
            Context attrContext = getContext();
            Resources attrResources = attrContext.getResources();
            String attrString = "";
            if (attributes.size() > 0) {
                attrString = attrResources.getString(de.talnolor.common.R.string.haf_descr_section_prefix_attribute);
            }
            boolean first = true;
            for (Holder<Attribute> attribute : attributes) {
                String desc = new TalnolorAttribute(attrContext, attribute.getItem()).getDescription();
                attrString = attrString + (first ? " " : ", ") + desc;
                first = false;
            }
            builder.append(attrString);
        }
        // Each visible altitude row is appended followed by ", ", except the maximum, which is
        // followed by a space.
        if (positiveAltitudeText != null && (positiveAltitudeText.getVisibility() == VISIBLE)) {
            builder.append(positiveAltitudeText.getText());
            builder.append(", ");
        }
        if (negativeAltitudeText != null && (negativeAltitudeText.getVisibility() == VISIBLE)) {
            builder.append(negativeAltitudeText.getText());
            builder.append(", ");
        }
        if (minimumAltitudeText != null && (minimumAltitudeText.getVisibility() == VISIBLE)) {
            builder.append(minimumAltitudeText.getText());
            builder.append(", ");
        }
        if (maximumAltitudeText != null && (maximumAltitudeText.getVisibility() == VISIBLE)) {
            builder.append(maximumAltitudeText.getText());
            builder.append(" ");
        }

        // The content description is left unset here; callers pass this result to
        // setContentDescription.
        return builder;
    }

    /**
     * Tell other components of the app, whether all data is directly visible
     *
     * @return true if all possible data is not already visible to the user
     */
    public boolean hasExtraInfo() {
        // True when any detail exists that only expanding reveals: remaining attributes, a walk
        // preview, message lists whose entry counts differ, or a possible partial search. && binds
        // tighter than ||, so the message-list checks form one term.
        return otherAttributes.size() > 0 ||
                shouldShowWalkPreviewMap() ||
                lowerMessageList != null &&
                        lowerMessageList.adapter != null &&
                        upperMessageList != null &&
                        lowerMessageList.adapter != null &&
                        lowerMessageList.adapter.getCount() != upperMessageList.adapter.getCount() ||
                canSearchPartially();
    }

    /**
     * isMatching(true) is the earlier direction and isMatching(false) the later one, as in the
     * dialog; a null journey gives false.
     */
    public final boolean canSearchPartially() {
        return journey != null && (journey.isMatching(true) || journey.isMatching(false));
    }

    /**
     * All four conditions must hold: the flag (default true), a TransportSection, a preview view
     * found under walkPreviewViewId, and departure and arrival points that are not equal.
     */
    public final boolean shouldShowWalkPreviewMap() {
        return AppConfig.instance.getBoolean("DETAILS_SHOW_WALK_PREVIEW_MAP", true)
                && journey instanceof TransportSection
                && findViewById(walkPreviewViewId) != null
                && !journey.getDepartureStop().getLocation().getPoint().equals(journey.getArrivalStop().getLocation().getPoint());
    }

    /**
     * Shows the preview container at once and leaves the map work to a background thread; does
     * nothing when the preview is not applicable.
     */
    public final void loadWalkPreviewMap() {
        if (!shouldShowWalkPreviewMap()) {
            return;
        }
        if (walkPreviewView != null) {
            walkPreviewView.setVisibility(VISIBLE);
        }
        // prepare the map on its own thread and wait for the map fragment getting ready
        new Thread(new WalkPreviewLoader()).start();
    }

    /**
     * compareAndSet clears the pending flag while testing it, so a request stored on detach
     * triggers one reload.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingMapShow.compareAndSet(true, false)) {
            loadWalkPreviewMap();
        }
    }

    /**
     * A re-show is requested only if the map screen exists and is added, the row is expanded and
     * the preview applies; the visibility update is then posted to the main thread.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // postpone showing the preview map until the view is shown again
        boolean readyForRebuild = mapScreen != null && mapScreen.isAdded();
        pendingMapShow.set(readyForRebuild && expanded && shouldShowWalkPreviewMap());
        app.common.AppUtils.runOnMainThread(new MapVisibilityUpdater(this));

    }

    /**
     * Hiding applies the same rule as detaching; becoming VISIBLE consumes any pending request and
     * reloads the map.
     */
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == INVISIBLE || visibility == GONE) {
            boolean readyForRebuild = mapScreen != null && mapScreen.isAdded();
            pendingMapShow.set(readyForRebuild && expanded && shouldShowWalkPreviewMap());
            app.common.AppUtils.runOnMainThread(new MapVisibilityUpdater(this));
        } else if (visibility == VISIBLE) {
            if (pendingMapShow.compareAndSet(true, false)) {
                loadWalkPreviewMap();
            }
        }
    }

    /**
     * Runs on its own thread. When no map screen is added yet, it creates one under a lock on the
     * view, so concurrent loaders build only one, and then waits until at least 750 ms have passed
     * since the start. For example, 200 ms of setup leaves a 550 ms sleep; an interrupt ends the
     * wait early.
     */
    public class WalkPreviewLoader implements Runnable {
        @Override
        public void run() {
            long loadTime = System.currentTimeMillis();
            boolean preventHiddenMapRefresh = false;
            if (mapScreen == null || !mapScreen.isAdded()) {
                preventHiddenMapRefresh = true;
                synchronized (ProductLineView.this) {
                    if (mapScreen == null) {
                        mapScreen = new BasicMapScreen("preview", sectionContext, null);
                        mapScreen.mapComponent.setMyLocationEnabled(false);
                        mapScreen.bringToFront();
                    }
                }
                loadTime = System.currentTimeMillis() - loadTime;
                if (loadTime < 750) {
                    try {
                        Thread.sleep(750 - loadTime);
                    } catch (InterruptedException ignored) {

                    }
                }
            }
            // A final copy so the main-thread callback can read whether the map was just prepared.
            final boolean underLoad = preventHiddenMapRefresh;

            // All map-layer changes happen on the main thread, after the background wait.
            app.common.AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The previous layer is removed first, so repeated loads leave one layer.
                    if (mapData != null) {
                        mapScreen.removeMapData(mapData);
                    }
                    mapData = mapScreen.createMapDataForItem(sectionOptions, journey);
                    mapScreen.setPreviewClickListener(previewMapClickListener, previewMapDescription);
                    // A route overlay on a transport section is zoomed via a station overlay
                    // shifted by the route's center offset; any other layer is zoomed to itself.
                    if (mapData instanceof RouteMarkerOverlay && journey instanceof TransportSection) {
                        RouteMarkerOverlay routeOverlay = (RouteMarkerOverlay) mapData;
                        TransportSection transportJourney = (TransportSection) journey;
                        MarkerLayer fallbackMapData = HciUtils.createStationOverlay(context, transportJourney, null);
                        mapScreen.zoomToMapDataWithItem(fallbackMapData, false, routeOverlay.getCenterOffset(journey));
                    } else {
                        mapScreen.zoomToMapDataWithItem(mapData, false, null);
                    }
                    // Only a freshly prepared map that is still expanded triggers an
                    // expanded-state refresh; a map that was already added does not.
                    if (underLoad && expanded) {
                        // refresh the expanded state once the map is ready
                        app.common.AppUtils.runOnMainThread(new ExpandedRefresher(ProductLineView.this));
                    }
                }
            });

        }
    }

    /**
     * Collapsed shows the upper messages (when they have entries) and hides the detail rows;
     * expanded shows product attributes, lower messages (when they have entries), travel info, the
     * preview map and the partial-search button. The bike profile, dividers and content
     * description follow.
     */
    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;

        // Prepare extended part
        if (expanded) {
            if (productAttrList != null) {
                productAttrList.setVisibility(View.VISIBLE);
            }
            if (upperMessageList != null) {
                upperMessageList.setVisibility(View.GONE);
            }
            if (lowerMessageList != null) {
                if (lowerMessageList.adapter != null && lowerMessageList.adapter.getCount() > 0) {
                    lowerMessageList.setVisibility(View.VISIBLE);
                } else {
                    lowerMessageList.setVisibility(View.GONE);
                }
            }
            if (travelInfoLayout != null) {
                travelInfoLayout.setVisibility(View.VISIBLE);
            }
            // Returns early when the preview is not applicable, so calling it on every expand is
            // harmless.
            loadWalkPreviewMap();
            // The partial-search button shows only when the journey allows at least one direction.
            ViewUtilsKt.setVisible(partialSearchButton, canSearchPartially());
        } else {
            if (productAttrList != null) {
                productAttrList.setVisibility(View.GONE);
            }
            if (upperMessageList != null) {
                if (upperMessageList.adapter != null && upperMessageList.adapter.getCount() > 0)
                    upperMessageList.setVisibility(View.VISIBLE);
                else
                    upperMessageList.setVisibility(View.GONE);
            }
            if (lowerMessageList != null) {
                lowerMessageList.setVisibility(View.GONE);
            }
            if (travelInfoLayout != null) {
                travelInfoLayout.setVisibility(View.GONE);
            }
            // Collapsing hides only the preview container; mapScreen and mapData stay for the next
            // expand.
            if (walkPreviewView != null) {
                walkPreviewView.setVisibility(View.GONE);
            }
            ViewUtilsKt.setVisible(partialSearchButton, false);
        }

        // Dereferenced without a check, so setSection must have created the helper before any call
        // here.
        BikeProfileHelper helper = bikeProfileHelper;
        Leg helperSection = helper.section;
        // The height profile applies only to TransportSection sections of the BIKE type that have
        // a non-empty profile URL.
        final boolean showBikeVisualization = helperSection instanceof TransportSection
                && ((TransportSection) helperSection).getGisType() == TalnolorDataTypes.IVGisType.BIKE
                && !TextUtils.isEmpty(helper.getHeightProfileUrl());
        if (showBikeVisualization) {
            if (expanded) {
                // The webview is looked up only after these views are made visible; when it is
                // still absent, nothing is loaded.
                ViewUtilsKt.setVisible(findViewById(de.talnolor.common.R.id.viewstub_bike_height_profile), true);
                ViewUtilsKt.setVisible(findViewById(de.talnolor.common.R.id.container_bike_height_profile), true);

                WebView webview = ((WebView) findViewById(de.talnolor.common.R.id.webview_bike_height_profile));
                if (webview != null) {
                    // JavaScript and DOM storage are enabled for the profile page, and the
                    // progress view shows until the client reacts; every expand loads the URL
                    // again.
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setDomStorageEnabled(true);
                    webview.setWebViewClient(new BikeProfileWebViewClient(this, getContext()));
                    ViewUtilsKt.setVisible(findViewById(de.talnolor.common.R.id.progress_bike_height_profile), true);
                    webview.loadUrl(bikeProfileHelper.getHeightProfileUrl());
                }

            } else {
                // Collapsing hides only the container; the stub and webview stay as they are.
                ViewUtilsKt.setVisible(findViewById(de.talnolor.common.R.id.container_bike_height_profile), false);
            }
        }

        // The divider colour follows the state; setSection sets whether the divider is visible.
        View bottomDividerView = findViewById(de.talnolor.common.R.id.divider_bottom);
        if (bottomDividerView != null) {
            bottomDividerView.setBackgroundResource(expanded ? de.talnolor.common.R.color.haf_divider_expanded : de.talnolor.common.R.color.haf_divider_collapsed);
        }

        View bottomDividerStartView = findViewById(de.talnolor.common.R.id.divider_bottom_start);
        if (bottomDividerStartView != null) {
            bottomDividerStartView.setBackgroundResource(expanded ? de.talnolor.common.R.color.haf_divider_expanded : de.talnolor.common.R.color.haf_divider_collapsed);
        }

        // Rebuilt because the described message adapter and visible rows depend on the state.
        setContentDescription(buildContentDescription());
    }

    public void setPartialSearchListener(PartialSearchListener partialSearchListener) {
        this.partialSearchListener = partialSearchListener;
    }

    /**
     * Stored for a map screen built later and also pushed to an existing one; the receiver gets
     * the listener only when the screen reports hasClickListener.
     */
    public void setPreviewMapClickListener(View.OnClickListener clickListener) {
        previewMapClickListener = clickListener;
        if (mapScreen != null) {
            mapScreen.clickListener = clickListener;
            if (mapScreen.hasClickListener && mapScreen.previewClickReceiver != null) {
                mapScreen.previewClickReceiver.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Stored for later screens and applied at once to an existing screen and its click receiver.
     */
    public void setPreviewMapContentDescription(String description) {
        previewMapDescription = description;
        if (mapScreen != null) {
            mapScreen.contentDescription = description;
            if (mapScreen.previewClickReceiver != null) {
                mapScreen.previewClickReceiver.setContentDescription(description);
            }
        }
    }

    /**
     * -1 hides the button with INVISIBLE, so its space in the layout is kept.
     */
    public void setRightCommandButtonIcon(int commandIconResId) {
        if (rightActionButton != null) {
            if (commandIconResId == -1) {
                rightActionButton.setVisibility(View.INVISIBLE);
            } else {
                rightActionButton.setImageResource(commandIconResId);
                rightActionButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setRightCommandButtonDescription(String description) {
        if (rightActionButton != null) {
            rightActionButton.setContentDescription(description);
        }
    }

    public void setRightCommandButtonBackground(Drawable drawable) {
        if (rightActionButton != null) {
            ViewCompat.setBackground(rightActionButton, drawable);
        }
    }

    public void setRightCommandButtonClickable(boolean clickable) {
        if (rightActionButton != null) {
            rightActionButton.setClickable(clickable);
        }
    }

    public void setRightCommandButtonListener(OnClickListener commandClickListener) {
        if (rightActionButton != null) {
            rightActionButton.setOnClickListener(commandClickListener);
        }
    }

    /**
     * Binds a section and refreshes every row from it; it reads expanded and showBottomDivider, so
     * visibilities match the state at the time of the call.
     */
    public final void setSection(AppComponents provider, Leg activeSection, Connection connection) {
        sectionContext = provider;
        journey = activeSection;
        sectionOptions = connection;
        // Built from the new section; setExpanded relies on it.
        bikeProfileHelper = new BikeProfileHelper(journey);

        // Each message list gets an adapter for its own named container; the train-info adapter is
        // not kept in a field, so it never reaches the content description.
        MessageMapping mapping = MessageMapping.getInstance(context);

        if (upperMessageList != null) {
            closedJourneyAdapter = new StationBoardFooterData<>(context,
                    mapping.containers.get("ConnectionDetailsJourneyClosed"),
                    activeSection, false);
            upperMessageList.setAdapter(closedJourneyAdapter);
        }

        if (lowerMessageList != null) {
            openedJourneyAdapter = new StationBoardFooterData<>(context,
                    mapping.containers.get("ConnectionDetailsJourneyOpened"),
                    activeSection, false);
            lowerMessageList.setAdapter(openedJourneyAdapter);
        }

        if (iconizedMessageList != null) {
            journeyInfoAdapter = new StationBoardFooterData<>(context,
                    mapping.containers.get("ConnectionDetailsJourneyInfo"),
                    activeSection, false);
            iconizedMessageList.setAdapter(journeyInfoAdapter);
        }

        if (trainInfoList != null) {
            trainInfoList.setAdapter(new StationBoardFooterData<>(context,
                    mapping.containers.get("ConnectionDetailsTrainRideFooter"),
                    activeSection, false));
        }

        /*
         * Split up the attributes into either icons or texts
         */

        topAttributes.clear();
        // All three lists are cleared so rebinding a row does not accumulate attributes from an
        // earlier section.
        highPrioAttributes.clear();
        otherAttributes.clear();

        // Icon attributes are collected only for sections that are not TransportSection.
        boolean canShowTop = !(this.journey instanceof TransportSection);
        boolean topLimitReached = false;
        for (int i = 0; i < this.journey.getAttributes().size(); i++) {
            Holder<Attribute> attributeHolder = this.journey.getAttributes().get(i);
            Attribute att = attributeHolder.getItem();
            // Priorities from 0 up to the threshold (default 2) count as high priority; with the
            // default, priority 1 is high while 3 and -1 are not.
            if (att.getPriority() >= 0 && att.getPriority() <= AppConfig.instance.preferences.getInt("IMPORTANT_ATTRIBUTE_THRESHOLD", 2)) {
                highPrioAttributes.add(attributeHolder);
            } else if ((canShowTop)) {
                // Only attributes with an icon resource (a non-zero id) can become top attributes.
                TalnolorAttribute talnolorAttribute = new TalnolorAttribute(getContext(), attributeHolder.getItem());
                if (BitmapUtils.getDrawableResourceIdOrDefault(talnolorAttribute.context, talnolorAttribute.iconName, 0) != 0) {
                    // A fifth icon attribute drops the fourth and stops further additions. For
                    // example, with icons A to E: after D the list is [A, B, C, D]; E removes D,
                    // leaving [A, B, C], and D and E end up in otherAttributes.
                    if (topAttributes.size() == 4) {
                        topAttributes.remove(3);
                        topLimitReached = true;
                    } else if (!topLimitReached)
                        topAttributes.add(attributeHolder);
                }
            }
            // Every attribute is added here; the removeAll calls below then filter out those
            // placed in the other groups.
            otherAttributes.add(attributeHolder);
        }
        otherAttributes.removeAll(highPrioAttributes);
        otherAttributes.removeAll(topAttributes);

        // The product icon bitmap is sized to the configured maximum height.
        ProductIcon icon = new ProductIcon(getContext(), journey);
        if (productIcon != null) {
            productIcon.setImageBitmap(icon.getBitmap(context.getResources().getDimensionPixelSize(de.talnolor.common.R.dimen.haf_journey_details_product_icon_maxheight)));
        }

        // Divider visibility is set only here, from showBottomDivider.
        View bottomDividerView = findViewById(de.talnolor.common.R.id.divider_bottom);
        if (bottomDividerView != null) {
            bottomDividerView.setVisibility(showBottomDivider ? VISIBLE : GONE);
            bottomDividerView.setBackgroundResource(expanded ? de.talnolor.common.R.color.haf_divider_expanded : de.talnolor.common.R.color.haf_divider_collapsed);
        }

        View bottomDividerStartView = findViewById(de.talnolor.common.R.id.divider_bottom_start);
        if (bottomDividerStartView != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(new int[]{
                    de.talnolor.common.R.attr.perlDividerStartVisibility
            });
            // The theme attribute indexes ViewUtilsKt.VISIBILITIES, with index 2 when it is unset.
            // The start divider shows only for VISIBLE and only when showBottomDivider is set.
            int visibility = ViewUtilsKt.VISIBILITIES[attributes.getInteger(0, 2)];
            ViewUtilsKt.setVisible(bottomDividerStartView, showBottomDivider && (visibility == View.VISIBLE));
            attributes.recycle();
            bottomDividerStartView.setBackgroundResource(expanded ? de.talnolor.common.R.color.haf_divider_expanded : de.talnolor.common.R.color.haf_divider_collapsed);
        }

        // Generate product strings
        if (productText != null) {
            // Only a block section gets signet styling on its title, and only a block gets a
            // direction note.
            Context context = this.context;
            Leg journey = this.journey;
            final ProductIcon productIcon = new ProductIcon(context, journey);
            final SpannableStringBuilder sb = new SpannableStringBuilder();
            // LineProduct sections use their icon text as the title, and all others use the journey
            // title.
            final String journeyTitle = journey instanceof LineProduct ? ((LineProduct) journey).getIcon().getText() : AppUtils.getJourneyTitle(context, journey);
            boolean isBlock = journey instanceof ExtendedSection;

            if (!isBlock) {
                sb.append(journeyTitle);
            } else {
                // TextLayoutSpan draws the title with the product's colour, id, sort order and
                // name; bold text follows the config flag.
                sb.append(journeyTitle, new TextLayoutSpan(context, productIcon.getColor(), productIcon.getProductId(), productIcon.getSortOrder(), productIcon.getName(), AppConfig.instance.getBoolean("PRODUCT_SIGNETS_BOLD_TEXT", false)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            int posOfIcon = sb.length();
            if (sb.length() != posOfIcon) {
                sb.insert(posOfIcon, "\u00A0");
            }
            // A plain space separates the title from the direction part.
            sb.append(" ");
            final String note = (isBlock) ? AppUtils.getJourneyNote((ExtendedSection) journey) : "";
            if (!TextUtils.isEmpty(note)) {
                // The spoken arrow word is drawn as a direction icon, followed by a non-breaking
                // space so the note stays with the arrow.
                sb.append(context.getString(R.string.haf_descr_arrow_right), new DrawableSpan(context, R.drawable.haf_ic_direction_to), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append("\u00A0");
                sb.append((isBlock) ? AppUtils.getJourneyNote((ExtendedSection) journey) : "");
            }

            productText.setText(sb);
        } else if (lineNameView != null) {
            if (journey instanceof ExtendedSection) {
                lineNameView.setProductAndVisibility((ExtendedSection) journey);
                findViewById(de.talnolor.common.R.id.image_arrow).setVisibility(GONE);
                ViewUtilsKt.setTextOrHide(this.directionText, AppUtils.buildDirectionLabel(getContext(), AppUtils.getJourneyNote((ExtendedSection) journey), true));
            } else if (journey instanceof TransportSection) {
                lineNameView.setVisibility(GONE);
                findViewById(de.talnolor.common.R.id.image_arrow).setVisibility(GONE);
                if (directionText != null) {
                    directionText.setText(AppUtils.getJourneyTitle(context, journey));
                    ViewUtilsKt.setTextAppearance(this.directionText, R.style.HaCon_Widget_Stop_Walk);
                }
            }
        }

        // Product details show only for block sections; for other sections this view is left
        // unchanged.
        if (productInfoText != null && journey instanceof ExtendedSection) {
            CharSequence productInfoName = AppUtils.describeStopDetails(getContext(), journey, true, true, false, true);
            productInfoText.setText(productInfoName);
            productInfoText.setVisibility(VISIBLE);
        }

        // Transfer icon and name are always hidden here.
        if (transferIcon != null && transferNameText != null) {
            transferIcon.setVisibility(View.GONE);
            transferNameText.setVisibility(View.GONE);
        }

        // The upper list shows only while collapsed and the lower only while expanded, each only
        // when its adapter has entries.
        if (upperMessageList != null) {
            if (upperMessageList.adapter != null && upperMessageList.adapter.getCount() > 0 && !expanded) {
                upperMessageList.setVisibility(View.VISIBLE);
            } else {
                upperMessageList.setVisibility(View.GONE);
            }
        }

        if (lowerMessageList != null) {
            if (lowerMessageList.adapter != null && lowerMessageList.adapter.getCount() > 0 && expanded) {
                lowerMessageList.setVisibility(View.VISIBLE);
            } else {
                lowerMessageList.setVisibility(View.GONE);
            }
        }

        // Info messages show in both states whenever they have entries.
        if (iconizedMessageList != null) {
            if (iconizedMessageList.adapter != null && iconizedMessageList.adapter.getCount() > 0) {
                iconizedMessageList.setVisibility(View.VISIBLE);
            } else {
                iconizedMessageList.setVisibility(View.GONE);
            }
        }

        IconizedAttributeAdapter iconizedAdapter;

        if (iconizedAttrList != null) {
            // The adapter receives all attributes plus the top subset to display.
            iconizedAdapter = new IconizedAttributeAdapter(getContext(), this.journey.getAttributes(), topAttributes);
            iconizedAttrList.setAdapter(iconizedAdapter);
        }

        if (highPrioAttrList != null) {
            AttributeAdapter adapter;
            // Journey sections get the journey-aware adapter; all others get the plain adapter
            // over the section's attributes.
            if (this.journey instanceof Journey) {
                adapter = new JourneyAttributeAdapter(getContext(), (Journey) this.journey, highPrioAttributes);
            } else {
                adapter = new AttributeAdapter(getContext(), this.journey.getAttributes(), highPrioAttributes);
            }
            highPrioAttrList.setAdapter(adapter);
            // Hidden when no attribute reached the priority threshold.
            highPrioAttrList.setVisibility(highPrioAttributes.size() == 0 ? GONE : VISIBLE);
        }

        if (productAttrList != null) {
            AttributeAdapter adapter;
            if (this.journey instanceof Journey) {
                adapter = new JourneyAttributeAdapter(getContext(), (Journey) this.journey, otherAttributes);
            } else {
                adapter = new AttributeAdapter(getContext(), this.journey.getAttributes(), otherAttributes);
            }
            // The deviation flag is set only when deviation sections are derived from attributes.
            if (AppConfig.instance.isDeviationSectionFromAttributes()) {
                adapter.isDeviation = this.journey instanceof TransportSection && ((TransportSection) this.journey).getGisType() == TalnolorDataTypes.IVGisType.DEVIATION;
            }
            productAttrList.setAdapter(adapter);
            // Hidden only when the section has no attributes at all; otherwise the visibility from
            // setExpanded is kept.
            if (this.journey.getAttributes().size() == 0) {
                productAttrList.setVisibility(View.GONE);
            }
            // Deviation transport sections show their remaining attributes even while collapsed.
            if (AppConfig.instance.isDeviationSectionFromAttributes() && !otherAttributes.isEmpty() && productAttrList.getVisibility() != VISIBLE && !expanded && this.journey instanceof TransportSection && ((TransportSection) this.journey).getGisType() == TalnolorDataTypes.IVGisType.DEVIATION) {
                productAttrList.setVisibility(View.VISIBLE);
            }
        }

        if (perlView != null) {
            // The line style and colour of the connection line come from the section.
            WalkProduct renderer = WalkProduct.create(context, journey);
            perlView.setLineStyle(renderer.getLineStyle());
            perlView.setColor(renderer.getSortKey());
        }

        //Do planed frequency if available
        if (cycleText != null) {
            // Only block sections with options get a frequency text. Listed parts give their
            // first-stop departure times as alternatives; otherwise a count at or above the index
            // gives an exact figure, and a lower count gives a range. For example, count 6 and
            // index 4 give exact 6, and count 4 and index 6 give 4 to 6.
            Context context = getContext();
            Leg journey = this.journey;
            //If timetable section and options available, present the frequency
            String frequencyDescription = null;
            if ((journey instanceof ExtendedSection) && ((ExtendedSection) journey).getOptions() != null) {
                SectionList options = ((ExtendedSection) journey).getOptions();
                int frequency = options.getCount();
                int additionalTrains = options.getIndex();
                if ((options.getItems() != null) && (options.getItems().size() > 0)) {
                    StringBuilder tmp = new StringBuilder();
                    //We present them as alternatives
                    for (Part section : options.getItems()) {
                        Journey actual = section.getAllStops();
                        // Parts without stops are skipped, and a divider goes only between times.
                        if ((actual != null) && (actual.getNumberOfStops() != 0)) {
                            //Place a divider if more than one, format times only
                            if (tmp.length() > 0) {
                                tmp.append(context.getString(de.talnolor.common.R.string.haf_frequency_alternative_divider));
                            }
                            tmp.append(AppUtils.formatStopTime(context, actual.getStop(0).getDepartureTime(), false));
                        }
                    }
                    //Compose the descriptions
                    if (tmp.length() != 0) {
                        frequencyDescription = context.getString(de.talnolor.common.R.string.haf_frequency_alternatives, tmp.toString());
                    }
                } else if ((frequency == additionalTrains) || (frequency > additionalTrains)) {
                    //We present just an exact figure
                    frequencyDescription = context.getString(de.talnolor.common.R.string.haf_frequency_exact, frequency);
                } else {
                    //We establish a range
                    frequencyDescription = context.getString(de.talnolor.common.R.string.haf_frequency_span, frequency, additionalTrains);
                }
            }
            // A null or empty description hides the row.
            cycleText.setText(frequencyDescription);
            cycleText.setVisibility(TextUtils.isEmpty(frequencyDescription) ? GONE : VISIBLE);
        }

        // Each of the four altitude rows shows only for a TransportSection with a non-negative
        // value; a negative value hides the row.
        if (positiveAltitudeText != null) {
            if (this.journey instanceof TransportSection && this.journey.getArrivalDelay() >= 0) {
                positiveAltitudeText.setText(context.getString(de.talnolor.common.R.string.haf_positive_altitude, AppUtils.formatAltitude(context, this.journey.getArrivalDelay())));
                positiveAltitudeText.setVisibility(View.VISIBLE);
            } else {
                positiveAltitudeText.setVisibility(View.GONE);
            }
        }

        if (negativeAltitudeText != null) {
            if (this.journey instanceof TransportSection && this.journey.getStopCount() >= 0) {
                negativeAltitudeText.setText(context.getString(de.talnolor.common.R.string.haf_negative_altitude, AppUtils.formatAltitude(context, this.journey.getStopCount())));
                negativeAltitudeText.setVisibility(View.VISIBLE);
            } else {
                negativeAltitudeText.setVisibility(View.GONE);
            }
        }

        if (maximumAltitudeText != null) {
            if (this.journey instanceof TransportSection && this.journey.getMaxAltitude() >= 0) {
                maximumAltitudeText.setText(context.getString(de.talnolor.common.R.string.haf_maximum_altitude, AppUtils.formatAltitude(context, this.journey.getMaxAltitude())));
                maximumAltitudeText.setVisibility(View.VISIBLE);
            } else {
                maximumAltitudeText.setVisibility(View.GONE);
            }
        }

        if (minimumAltitudeText != null) {
            if (this.journey instanceof TransportSection && this.journey.getMinAltitude() >= 0) {
                minimumAltitudeText.setText(context.getString(de.talnolor.common.R.string.haf_minimum_altitude, AppUtils.formatAltitude(context, this.journey.getMinAltitude())));
                minimumAltitudeText.setVisibility(View.VISIBLE);
            } else {
                minimumAltitudeText.setVisibility(View.GONE);
            }
        }

        // update complete contentDescription
        setContentDescription(buildContentDescription());
    }

    /**
     * Takes effect at the next setSection, since only that method reads the flag.
     */
    public void setShowBottomDivider(boolean showBottomDivider) {
        this.showBottomDivider = showBottomDivider;
    }
}
