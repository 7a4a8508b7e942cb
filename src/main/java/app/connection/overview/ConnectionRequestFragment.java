/*
 * Hosts the trip-planner request screen. It picks one of several root layouts from configuration
 * and from whether it is nested, inflates the request form into that layout, and wires the header,
 * drop-down handle, quick-input tab panel, review banner and optional map around a
 * TripSearchScreen presenter. The presenter and view model are created only once the fragment is
 * attached, so methods that may run earlier either null-check the presenter or defer through
 * runWhenAttached. Changes to the shared ConnectionRequestStore and to the view model's loading
 * flag are observed for the view lifecycle and feed applyRefreshState and setActionsEnabled. In
 * the map-based planner, a draggable content layout slides over a child ExpandingMapScreen, which
 * is added, removed and padded as the drag offset changes.
 */
package app.connection.overview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import app.core.AppConfig;
import app.core.HomeLocationHelper;
import app.permission.PermissionResultCallback;
import app.push.subscription.Part;
import app.connection.ConnectionRequest;
import app.connection.ConnectionRequestStore;
import app.core.journey.JourneyHolder;
import app.history.HistoryStore;
import app.home.HomeSelectListener;
import app.map.overlay.MapPickerFactory;
import app.ui.base.BaseFragment;
import app.ui.base.MenuAction;
import app.connection.search.Configurable;
import app.storage.profile.ProfileStore;
import app.search.RequestType;
import app.search.SearchRequest;
import core.shared.ui.TabDefinition;
import app.core.ui.animation.SlideAnimationProvider;
import app.core.ui.draganddrop.DragAndDropUpdateTask;
import app.core.ui.location.search.TakeMeThereSearchListener;
import app.tripplanner.search.TripSearchScreen;
import app.tripplanner.search.viewmodel.ConnectionRequestViewModel;
import app.core.ui.takemethere.routing.TakeMeThereRouter;
import app.util.AppUtils;
import app.common.ViewUtilsKt;

import de.talnolor.app.MainConfig;
import de.talnolor.data.Location;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.maps.screen.ExpandingMapScreen;
import de.talnolor.reviews.view.SmartReviewView;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.draganddrop.DragAndDropLayout;
import de.talnolor.ui.planner.view.ConnectionQuickInputPanel;
import de.talnolor.ui.planner.view.ConnectionRequestHeaderView;
import de.talnolor.ui.ralnevik.view.RalneVikView;
import de.talnolor.ui.view.DragableLinearLayout;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import app.core.TalnolorBaseActivity;

/**
 * Screen for entering a connection request.
 */
public class ConnectionRequestFragment extends BaseFragment implements Configurable {

    /**
     * Static, so the expanded or collapsed state of the drop-down is shared by every instance in
     * the process and survives view recreation; HandleClickListener flips it, and onCreateView
     * restores the handle from it without animation.
     */
    public static boolean dropDownInitExpanded = AppConfig.instance.getBoolean("CONNECTION_REQUEST_DROP_DOWN_INIT_EXPAND", true);
    /**
     * Only assigned when the history tab stub is inflated in onCreateView; stays null otherwise,
     * so every use is null-checked.
     */
    public ConnectionQuickInputPanel quickInputPanel;
    /**
     * Both the view model and the presenter stay null until the deferred block in the constructor
     * runs after attachment.
     */
    public ConnectionRequestViewModel viewModel;
    public TripSearchScreen presenter;
    /**
     * A null value makes the screen behave as top level: tracking, tab panel, tutorial, drop-down
     * collapsing and the map modes all test this.
     */
    public ConnectionOverviewFragment listener;
    public boolean compactStyle;
    public MenuAction takeMeHomeAction;
    public MenuAction clearInputAction;
    public MenuAction optionsAction;
    public MenuAction myTrainAction;
    public PermissionResultCallback permissionListener;
    public ImageView dropDownHandle;
    public RalneVikView ralneVikView;
    public boolean mapVisible;
    public boolean expandingMapMode;
    public View mapPlaceholderView;
    public ExpandingMapScreen expandingMapScreen;
    public DragableLinearLayout dragableLayout;
    /**
     * Target translationY used by MapSlideAnimation when sliding the content back to its anchored
     * position.
     */
    public float mapOffset;
    public boolean useCombinedDeparture = false;
    /**
     * Starts true and is re-armed in onStop; cleared once input focus has been requested, so focus
     * is requested at most once per start.
     */
    public boolean panelPendingFocus = true;
    /**
     * Saved from the quick-input panel in onDestroyView and handed back to setupWithStoredTabs, so
     * the tab set survives view recreation; null before the first view is destroyed.
     */
    public List<TabDefinition> storedTabs;
    /**
     * When true, the favorites tab panel is not inflated, even if configuration asks for it.
     */
    public boolean hasHistoryPanel;
    public boolean mapExpanded;
    /**
     * Kept so the listener can be removed before a new one is added and again in onDestroyView;
     * otherwise repeated view creation would stack listeners.
     */
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    public DragAndDropLayout dragAndDropLayout;
    public ViewGroup rootView;

    /**
     * Takes the search trigger mode from global configuration.
     */
    public ConnectionRequestFragment() {
        this(AppConfig.instance.getSearchTrigger());
    }

    public ConnectionRequestFragment(MainConfig.SearchTriggerMode searchTriggerMode) {
        // Deferred because requireContext and requireActivity throw when the fragment is not
        // attached; any code reading viewModel or presenter before attachment sees null.
        runWhenAttached(() -> {
            viewModel = new ConnectionRequestViewModel(requireContext());
            this.presenter = new TripSearchScreen(viewModel, this, searchTriggerMode, requireActivity(),
                    getNavigator(), this);
        });
        compactStyle = AppConfig.instance.getBoolean("REQUEST_COMPACT_STYLE", false);
        permissionListener = new PermissionListener();
        // Routes back presses through the three-stage handling in onBackPressedAction.
        backAction = () -> onBackPressedAction();
        requestMenuSetup();

        // Each menu action is created only when its configuration allows it; fields of skipped
        // actions stay null, which setActionsEnabled and applyRefreshState check.
        if (AppConfig.instance.isTakeMeHomeAvailable()) {
            takeMeHomeAction = addMenuAction(de.talnolor.common.R.string.haf_action_take_me_home, 5, () -> new HomeLocationHelper(requireContext(), getNavigator(), this).selectHomeLocation())
                    .setShowAsActionIfRoom(false);
        }
        // The same clear-input menu entry does either a full reset (clearInput) or a partial reset
        // (clearInputOnly), depending on RESET_INPUT_COMPLETE.
        if (AppConfig.instance.getBoolean("CONN_REQUEST_RESET_INPUT", true)) {
            if (AppConfig.instance.getBoolean("RESET_INPUT_COMPLETE", true)) {
                clearInputAction = addMenuAction(de.talnolor.common.R.string.haf_action_clear_input, 20, this::clearInput).setShowAsActionIfRoom(false);
            } else {
                clearInputAction = addMenuAction(de.talnolor.common.R.string.haf_action_clear_input, 20, this::clearInputOnly).setShowAsActionIfRoom(false);
            }
        }

        // The options entry goes into the menu only when the options are not shown inside the
        // screen itself.
        if (!AppConfig.instance.getBoolean("REQUEST_OPTIONS_IN_SCREEN", false)) {
            optionsAction = addSimpleMenuAction(de.talnolor.common.R.string.haf_options, de.talnolor.android.R.drawable.haf_action_settings, 0, this::openOptions);
        }

        if (AppConfig.instance.getBoolean("MY_TRAIN_SHOW_USE_AS_DEPARTURE_ACTION_MENU", false)) {
            myTrainAction = addMenuAction(de.talnolor.common.R.string.haf_action_my_train_as_departure, 0, this::onMyTrainDeparture)
                    .setShowAsActionIfRoom(false);
        }
    }

    @Override
    public String getScreenName() {
        return "connection";
    }

    public void setListener(ConnectionOverviewFragment listener) {
        this.presenter.overviewFragment = listener;
    }

    /**
     * Full reset: drops the current options profile when profiles are enabled, then applies a
     * request whose three constructor arguments are all null, and notifies the overview listener
     * if one is set.
     */
    public final void clearInput() {
        if (MainConfig.instance.isConnOptionsProfilesEnabled()) {
            ProfileStore repository = AppUtils.getProfileStore();
            repository.setCurrentProfile(null);
        }
        this.presenter.applyRequest(new ConnectionRequest(null, null, null));
        if (listener != null) {
            listener.onInputCleared();
        }
    }

    /**
     * Partial reset: mutates the request held by the presenter in place, clearing only its time
     * and options so the locations are kept, then re-applies it so the screen refreshes.
     */
    public final void clearInputOnly() {
        ConnectionRequest request = this.presenter.requestHolder.getValue();
        request.requestTime = null;
        request.options = null;
        this.presenter.applyRequest(request);
        if (listener != null) {
            listener.onInputCleared();
        }
    }

    public final void openOptions() {
        this.presenter.openOptions();
    }

    // region bottom drop down

    public final void updateDropDownHandle(boolean expanded, boolean animate) {
        // Requires rootView to be set, so it must run only after onCreateView has inflated the
        // layout; the header is looked up on every call because the handle may be either of two
        // views.
        View dropDownContainer = rootView.findViewById(de.talnolor.common.R.id.drop_down_header);
        if (dropDownContainer != null) {
            if (expanded) {
                ViewUtilsKt.expand(dropDownContainer, animate);
            } else {
                ViewUtilsKt.collapse(dropDownContainer, animate);
            }
        }
        if (dropDownHandle != null) {
            // The icon is swapped and tinted on every call, so both states keep the primary color.
            dropDownHandle.setImageResource(expanded ? de.talnolor.android.R.drawable.haf_ic_collapse_inv : de.talnolor.android.R.drawable.haf_ic_expand_inv);
            dropDownHandle.setColorFilter(androidx.core.content.ContextCompat.getColor(requireContext(), de.talnolor.common.R.color.haf_primary),
                    PorterDuff.Mode.SRC_IN);
        }
    }

    // endregion

    @Override
    public void setupResumedState() {
        // The screen is tracked only when top level, filters are reset on every resume, and the
        // permission listener is registered here and removed in markPaused, so location updates
        // happen only while resumed.
        super.setupResumedState();
        if (listener == null) {
            Webbug.trackScreen(requireActivity(), "tripplanner-main");
        }
        this.presenter.resetFilters();

        permissionListeners.add(permissionListener);
        // Focus is requested only if the panel exists and onCreateView has not already requested
        // it since the last stop.
        if (panelPendingFocus && quickInputPanel != null) {
            quickInputPanel.requestInputFocus(true);
            panelPendingFocus = false;
        }
    }

    @Override
    public void markPaused() {
        resumed = false;
        permissionListeners.remove(permissionListener);
    }

    /**
     * sortMode may be null, as when the request store changes. The presenter call is made directly
     * if the presenter exists and otherwise deferred until attachment.
     */
    public final void applyRefreshState(Integer sortMode) {
        if (presenter != null) {
            presenter.setSortMode(sortMode);
        } else {
            // The presenter is created once the fragment is attached
            runWhenAttached(() -> this.presenter.setSortMode(sortMode));
        }

        // The tablet map host refresh is always deferred until attachment.
        runWhenAttached(() -> getTabletMapHost().refresh());
        // The my-train entry is shown only while a journey is current; the update runs on the main
        // thread because it touches menu state, and only once a view exists.
        if (rootView != null) {
            app.common.AppUtils.runOnMainThread(() ->
            {
                if (myTrainAction != null) {
                    myTrainAction.setVisible(JourneyHolder.getCurrent() != null);
                }
            });
        }
    }

    // region take me there
    public final void showMapScreen(boolean animated) {
        // Does nothing unless the inflated layout has a map container, which only the map-bearing
        // root layouts provide.
        if (rootView != null && rootView.findViewById(de.talnolor.common.R.id.container_map) != null) {
            MapPickerFactory factory = new MapPickerFactory(this,
                    rootView.findViewById(de.talnolor.common.R.id.container),
                    appComponents,
                    presenter.routeOptions,
                    animated ? 2 : 1);
            // The first call creates the screen; later calls reuse it, re-attach its layout
            // listener and, on the immediate path, reconfigure it and add the location layer
            // again.
            if (expandingMapScreen == null) {
                expandingMapScreen = factory.createScreen();
            } else {
                factory.attachLayoutListener(expandingMapScreen);
                if (factory.mode == 1) {
                    factory.configureScreen(expandingMapScreen);
                    factory.addLocationLayer(expandingMapScreen);
                }
            }
            if (animated) {
                // animate map
                expandingMapScreen.prepareAnimation();
                // The first provider slides the content away (expand false) and the second slides
                // it back to mapOffset.
                expandingMapScreen.setSlideAnimations(new MapSlideAnimation(dragableLayout, false, expandingMapScreen),
                        new MapSlideAnimation(dragableLayout, true, expandingMapScreen));
            }
            // Only the immediate path adds the screen to the container here; the animated path
            // leaves that to onMapDragged once the content is dragged.
            if (!animated) { // put immediately
                FragmentManager fm = getChildFragmentManager();
                FragmentTransaction trans = fm.beginTransaction();
                trans.disallowAddToBackStack();
                trans.replace(de.talnolor.common.R.id.container_map, expandingMapScreen);
                // State loss is allowed because this may run from tab changes after state has been
                // saved; the map is not put on the back stack, so back does not undo it.
                trans.commitAllowingStateLoss();
            }
        }
    }

    // endregion

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        setTitleFromResource(de.talnolor.common.R.string.haf_nav_title_planner);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // region prepare inflation
        expandingMapMode = !app.common.AppUtils.debugEnabled && listener == null && AppConfig.instance.isRequestExpandingMap();
        // Both map modes are disabled in debug builds and when the screen is nested; the map-based
        // layout wins when both are configured.
        final boolean mapBasedPlanner = AppConfig.instance.getBoolean("MAP_BASED_PLANNER", false) && listener == null && !app.common.AppUtils.debugEnabled;
        int layout;
        if (mapBasedPlanner) {
            layout = de.talnolor.android.R.layout.haf_request_screen_root_map_based;
        } else if (expandingMapMode) {
            layout = de.talnolor.android.R.layout.haf_request_screen_root_expanding_map;
        } else {
            // Example: a display 700 px tall with a threshold of 800 px gets the scrolling root,
            // unless the map-based planner is enabled.
            layout = hasNeedForScrolling() ?
                    de.talnolor.android.R.layout.haf_root_layout_scrolling :
                    de.talnolor.android.R.layout.haf_root_layout_non_scrolling;
        }
        // endregion

        // region prepare layout
        rootView = (ViewGroup)
                inflater.inflate(layout, container, false);

        // The request form is inflated into this container; in map-based mode the same view is
        // also the draggable layout.
        final ViewGroup contentContainer = rootView.findViewById(de.talnolor.common.R.id.container);

        // check whether or not to inflate the compact style of the connection request planner
        if (compactStyle) {
            // The compact theme style is forced onto the context's theme before inflation, so the
            // compact layout resolves its attributes from that style.
            requireContext().getTheme().applyStyle(de.talnolor.android.R.style.HaConTheme_CompactStyle, true);
            inflater.inflate(de.talnolor.android.R.layout.haf_screen_connection_request_compact, contentContainer, true);
        } else {
            inflater.inflate(de.talnolor.android.R.layout.haf_screen_connection_request, contentContainer, true);
        }

        // May be null when the inflated layout has no drag-and-drop container; the event listener
        // is attached below only if it exists.
        dragAndDropLayout = rootView.findViewById(de.talnolor.common.R.id.drag_and_drop_container);
        // endregion
        // region init header
        final ConnectionRequestHeaderView leadingView = rootView.findViewById(de.talnolor.common.R.id.connection_request_header);
        // The header needs both the view model and the presenter, so onCreateView must not run
        // before the deferred constructor block.
        leadingView.setViewModel(viewModel, this);
        leadingView.setActions(presenter);

        // postValue sets the flag asynchronously; a nested screen reports false.
        viewModel.topLevel.postValue(listener == null);
        final DragAndDropLayout dragAndDropLayout = this.dragAndDropLayout;
        if (dragAndDropLayout != null) {
            dragAndDropLayout.setDragAndDropEventListener(new DragEventListener(this));
        }
        // endregion
        // region init RalneVik view
        final boolean hasRalneVikView = (AppConfig.instance.isRalneVikEnabled()
                && ((listener == null && AppConfig.instance.getRalneVikBarPosition() == MainConfig.RalneVikBarPosition.ABOVE)
                || (listener != null && AppConfig.instance.getBoolean("RALNEVIK_BAR_IN_UNIFIED_PLANNER", false))));
        // The bar is shown when it is enabled and either the screen is top level with the bar
        // placed ABOVE, or the screen is nested and the unified-planner flag is set.
        ralneVikView = rootView.findViewById(de.talnolor.common.R.id.list_take_me_there);
        final View spaceRalneVik = rootView.findViewById(de.talnolor.common.R.id.tmt_container);
        if (ralneVikView != null) {
            // The view and its spacer are shown or hidden together; its search listener is wired
            // only when it is shown.
            ViewUtilsKt.setVisible(ralneVikView, hasRalneVikView);
            ViewUtilsKt.setVisible(spaceRalneVik, hasRalneVikView);

            if (hasRalneVikView) {
                ralneVikView.setListener(
                        new TakeMeThereSearchListener(
                                requireContext(),
                                getNavigator(),
                                appComponents,
                                MainConfig.instance.getOnHistoryItemSelected()
                        ),
                        new TakeMeThereRouter(appComponents),
                        "tripplanner"
                );
            }
        }
        // endregion
        // region init history tab panel
        final boolean hasTabs = (AppConfig.instance.getBoolean("REQUEST_WITH_FAVORITES", false)
                && !hasHistoryPanel && listener == null);
        // The tab panel needs the favorites flag, no separate history panel, and a top-level
        // screen.
        if (hasTabs) {
            final ViewStub tabHostViewStub = rootView.findViewById(de.talnolor.common.R.id.viewstub_history);
            if (tabHostViewStub != null) {
                // Inflating replaces the stub in the hierarchy, so this runs once per created
                // view.
                tabHostViewStub.inflate();
                quickInputPanel = rootView.findViewById(de.talnolor.common.R.id.tabhost_history);
                if (quickInputPanel != null) {
                    quickInputPanel.setOnTabChangeListener(new TabChangeListener());
                    // The combined-departure setup ignores storedTabs; the other path restores the
                    // tabs saved by the previous onDestroyView, which are null the first time.
                    if (this.useCombinedDeparture) {
                        quickInputPanel.setupWithCombinedConnectionDeparture(
                                appComponents,
                                getChildFragmentManager(),
                                this.presenter.routeOptions
                        );
                    } else {
                        quickInputPanel.setupWithStoredTabs(
                                appComponents,
                                getChildFragmentManager(),
                                this.presenter.routeOptions,
                                storedTabs
                        );
                    }

                    // Focus is requested here without the flag passed in setupResumedState, and
                    // the pending flag is cleared so setupResumedState does not request it again.
                    quickInputPanel.requestInputFocus(false);
                    panelPendingFocus = false;
                }
            }
        }
        // endregion
        // region init SmartReview banner
        final ViewGroup rootView = this.rootView;
        if (rootView != null) {
            // The banner's visibility comes from its own close state; the display event is tracked
            // only if it ends up visible.
            final SmartReviewView smartReviewPanel = rootView.findViewById(de.talnolor.common.R.id.view_smartreview);
            if (smartReviewPanel != null) {
                smartReviewPanel.setVisibility(smartReviewPanel.getCloseVisibility());
                if (smartReviewPanel.getVisibility() == View.VISIBLE) {
                    Webbug.trackEvent("smartratings-displayed");
                }
                smartReviewPanel.setStateChangedListener(new ReviewVisibilityListener(this, smartReviewPanel));
            }
        }
        // endregion
        // region init bottom drop down
        if (AppConfig.instance.getConnectionRequestDropDown() != MainConfig.DropDownPosition.DISABLE
                && !AppConfig.instance.getBoolean("MAP_BASED_PLANNER", false)) {
            // This block runs only when the drop-down is not DISABLE and the map-based planner is
            // off. ABOVE uses the header handle; UNDER uses the quick-input handle and moves the
            // tab strip into the drop-down header.
            final ImageView dropDownHandleView = rootView.findViewById(de.talnolor.common.R.id.connection_request_drop_down_handle);
            final ImageView quickInputDropDownHandleView = rootView.findViewById(de.talnolor.common.R.id.connection_quickinputpanel_drop_down_handle);
            // show handle
            if (AppConfig.instance.getConnectionRequestDropDown() == MainConfig.DropDownPosition.ABOVE) {
                if (dropDownHandleView != null) {
                    ViewUtilsKt.setVisible(dropDownHandleView, true);
                    dropDownHandle = dropDownHandleView;
                    dropDownHandle.setOnClickListener(new HandleClickListener());
                    // Each handle gets its own swipe listener so a vertical fling toggles it like
                    // a tap.
                    dropDownHandle.setOnTouchListener(new SwipeTouchListener(dropDownHandle));
                }
                if (quickInputDropDownHandleView != null) {
                    ViewUtilsKt.setVisible(quickInputDropDownHandleView, false);
                }
            } else if (AppConfig.instance.getConnectionRequestDropDown() == MainConfig.DropDownPosition.UNDER) {
                if (dropDownHandleView != null) {
                    ViewUtilsKt.setVisible(dropDownHandleView, false);
                }
                if (quickInputDropDownHandleView != null) {
                    ViewUtilsKt.setVisible(quickInputDropDownHandleView, true);
                    dropDownHandle = quickInputDropDownHandleView;
                    dropDownHandle.setOnClickListener(new HandleClickListener());
                    dropDownHandle.setOnTouchListener(new SwipeTouchListener(dropDownHandle));
                }
                // The tab strip is placed below the search button, or below the options
                // description in compact style, inside the drop-down header.
                final ViewGroup tabContainer = rootView.findViewById(android.R.id.tabs);
                if (tabContainer != null) {
                    final ViewGroup tabParent = (ViewGroup) tabContainer.getParent();
                    // The strip is detached first because a view that still has a parent cannot be
                    // added to another.
                    if (tabParent != null) tabParent.removeView(tabContainer);
                    final RelativeLayout.LayoutParams lpTabs = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lpTabs.addRule(RelativeLayout.BELOW, !compactStyle ? de.talnolor.common.R.id.button_search : de.talnolor.common.R.id.options_description);
                    final RelativeLayout dropDownHeader = rootView.findViewById(de.talnolor.common.R.id.drop_down_header);
                    if (dropDownHeader != null) {
                        dropDownHeader.addView(tabContainer, lpTabs);
                        // Elevation is cleared so the moved strip does not cast a shadow inside
                        // the header.
                        ViewCompat.setElevation(tabContainer, 0f);
                    }
                }
            }

            // Restores the shared expansion state without animation.
            updateDropDownHandle(dropDownInitExpanded, false);

            // A nested screen is forced expanded and its handle hidden, so the form cannot be
            // collapsed there.
            if (listener != null) {
                updateDropDownHandle(true, false);
                if (dropDownHandle != null) {
                    ViewUtilsKt.setVisible(dropDownHandle, false);
                }
            }
        }

        // endregion
        // region setup presenter
        this.presenter.updateCurrentPosition();
        // endregion
        // region add map screen and handle dragable layout for the map based planner
        if (mapBasedPlanner) {
            // Map-based planner: the content container becomes the draggable layout, and the
            // expand indicator, head, bar and drop-down header are each registered as drag handles
            // only if present.
            mapPlaceholderView = rootView.findViewById(de.talnolor.common.R.id.text_map_based_placeholder_map);
            dragableLayout = (DragableLinearLayout) contentContainer;
            final ImageView expandIndicator = contentContainer.findViewById(de.talnolor.common.R.id.image_map_based_planner_expand_indicator);
            dragableLayout.setExpandIndicator(expandIndicator);

            final ArrayList<View> handles = new ArrayList<>();
            if (expandIndicator != null) {
                handles.add(expandIndicator);
            }
            final View head = contentContainer.findViewById(de.talnolor.common.R.id.layout_head);
            if (head != null) {
                handles.add(head);
            }
            if (this.ralneVikView != null) {
                handles.add(this.ralneVikView);
            }
            final View bottomDropDownHandle = contentContainer.findViewById(de.talnolor.common.R.id.drop_down_header);
            if (bottomDropDownHandle != null) {
                handles.add(bottomDropDownHandle);
            }
            dragableLayout.setMoveHandles(handles);

            // Removes any listener left from an earlier view before adding the new one.
            if (this.globalLayoutListener != null) {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this.globalLayoutListener);
            }
            this.globalLayoutListener = new MapAnchorLayoutListener(this, contentContainer);
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutListener);

            // The placeholder shows while the map is not visible.
            ViewUtilsKt.setVisible(mapPlaceholderView, !mapVisible);
            // The animated path only prepares the screen; it is added to the container when
            // onMapDragged first sees a positive offset.
            showMapScreen(true /* allows animating */);
        }
        // endregion
        // region update state on changes
        viewModel.loading.observe(getViewLifecycleOwner(), this::setActionsEnabled);
        // reflect changes of the stored connection request
        ConnectionRequestStore.INSTANCE.liveValue.observe(getViewLifecycleOwner(), connectionRequest -> {
            // Any change to the stored request refreshes the view model, resets filters and
            // refreshes the screen without a sort mode.
            viewModel.refresh();

            this.presenter.resetFilters();
            applyRefreshState(null);
        });
        // endregion
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Undoes the wiring from onCreateView: the layout listener is removed, the drag listener
        // is cleared, and the panel's tabs are saved for the next view.
        super.onDestroyView();

        if (this.globalLayoutListener != null && rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this.globalLayoutListener);
            this.globalLayoutListener = null;
        }
        if (dragAndDropLayout != null) {
            dragAndDropLayout.setDragAndDropEventListener(null);
        }
        if (quickInputPanel != null) {
            this.storedTabs = quickInputPanel.tabs;
        }
    }

    /**
     * True only when the map-based planner is off and the display height is below the configured
     * threshold.
     */
    private boolean hasNeedForScrolling() {
        // use the scrolling layout on short screens, unless the map based planner is enabled
        final Resources r = getResources();
        return !AppConfig.instance.getBoolean("MAP_BASED_PLANNER", false)
                && r.getDisplayMetrics().heightPixels
                < r.getDimensionPixelSize(de.talnolor.common.R.dimen.haf_connection_request_scrolling_height_threshold);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Re-arms the one-time input focus for the next resume.
        panelPendingFocus = true;
    }

    @Override
    public void applyConfiguration(Configurable.Configuration configuration) {
        // The sort mode is always applied; the search state changes only when the configuration
        // explicitly carries one.
        applyRefreshState(configuration.getSortMode());

        // setup components related to a configuration change
        if (configuration.isSearchStateSet()) {
            setSearchEnabled(configuration.isSearchEnabled());
        }
    }

    /**
     * Defers the initial request until attachment when the presenter does not exist yet.
     */
    public void setSearchEnabled(boolean enabled) {
        if (presenter != null) {
            presenter.triggerInitialRequest(enabled);
        } else {
            // The presenter is created once the fragment is attached
            runWhenAttached(() -> this.presenter.triggerInitialRequest(enabled));
        }
    }

    // region map callbacks

    @Override
    public void onMapScreenAttached(BasicMapScreen screen) {
        // The map offset is set only when the expanding map is configured.
        if (AppConfig.instance.isRequestExpandingMap()) {
            screen.setMapOffset(null, 100, 200);
        }
    }

    @Override
    public boolean handleMapScreen(BasicMapScreen screen) {
        // Always reports the screen as handled. Without the expanding map, setup is posted to the
        // main thread; with it, picked locations are forwarded to the route options.
        if (!AppConfig.instance.isRequestExpandingMap()) {
            app.common.AppUtils.runOnMainThread(new MapScreenInitializer(this, screen));
        } else {
            screen.setMapOffset(new HomeSelectListener() {
                @Override
                public void onLocationSelected(Location location, int requestCode) {
                    // mark the location as picked from the map while forwarding it
                    HistoryStore handler = ConnectionRequestFragment.this.presenter.routeOptions;
                    // The flag is raised only for the duration of the forwarding call, so
                    // onLocationPicked can tell that the location came from the map.
                    handler.pickedFromMap = true;
                    handler.onLocationPicked(location, requestCode);
                    ConnectionRequestFragment.this.presenter.routeOptions.pickedFromMap = false;
                }
            }, 100, 200);
        }
        return true;
    }

    // endregion

    public void onMapDragged(float offset, ViewGroup root) {
        // Offset 0 removes the map screen and a positive offset adds it; while the screen is
        // already in the matching state, no transaction is made. Requires expandingMapScreen to
        // exist, so it applies only after showMapScreen.
        if (offset == 0f && this.expandingMapScreen.isAdded()) {
            mapVisible = false;
            this.expandingMapScreen.setExpanded(false);
            FragmentManager fm = getChildFragmentManager();
            androidx.fragment.app.FragmentTransaction trans = fm.beginTransaction();
            trans.remove(this.expandingMapScreen);
            trans.commitAllowingStateLoss();
        } else if (offset > 0f && !this.expandingMapScreen.isAdded()) {
            mapVisible = true;
            FragmentManager fm = getChildFragmentManager();
            androidx.fragment.app.FragmentTransaction trans = fm.beginTransaction();
            trans.replace(de.talnolor.common.R.id.container_map, this.expandingMapScreen);
            trans.commitAllowingStateLoss();
        }

        ViewUtilsKt.setVisible(this.mapPlaceholderView, !mapVisible);
        final ExpandingMapScreen screen = this.expandingMapScreen;
        // The map action is shown only when the screen's actions are enabled and the map is
        // visible; the secondary action additionally needs an available map state and is hidden
        // otherwise.
        final MenuAction mapAction = screen.mapAction;
        if (mapAction != null) {
            mapAction.setVisible(screen.actionsEnabled && mapVisible);
        }
        if (screen.mapAction != null) {
            if (screen.actionsEnabled && mapVisible && screen.mapState.isAvailable()) {
                screen.showSecondaryAction();
            } else {
                final MenuAction secondaryAction = screen.secondaryAction;
                if (secondaryAction != null) {
                    secondaryAction.setVisible(false);
                }
            }
        }
        // Example: with a root 1000 px tall dragged to offset 400, the map gets 600 px of bottom
        // padding, so its content stays above the sliding layout; no padding is set when the map
        // is fully expanded.
        if (mapVisible && !this.expandingMapScreen.isExpanded()) {
            this.expandingMapScreen.setMapPadding(0, 0, 0, (int) (root.getHeight() - offset));
        }
    }

    /**
     * The argument is the loading flag, so every existing action is disabled while loading; the
     * menu is invalidated afterwards so the change shows.
     */
    public final void setActionsEnabled(boolean loading) {
        app.common.AppUtils.runOnMainThread(() -> {
            if (takeMeHomeAction != null) {
                takeMeHomeAction.setEnabled(!loading);
            }
            if (clearInputAction != null) {
                clearInputAction.setEnabled(!loading);
            }
            if (optionsAction != null) {
                optionsAction.setEnabled(!loading);
            }
            if (myTrainAction != null) {
                myTrainAction.setEnabled(!loading);
            }
            invalidateMenu();
        });
    }

    /**
     * Back first collapses an expanded map, then cancels a running request, and only then
     * navigates back.
     */
    public final void onBackPressedAction() {
        if (expandingMapScreen != null && expandingMapScreen.isExpanded()) {
            expandingMapScreen.setExpanded(false);
        } else if (this.presenter != null && this.presenter.requestTask != null) {
            this.presenter.cancel();
        } else {
            getNavigator().navigateTo(null, this, TalnolorBaseActivity.MODE_BACK);
        }
    }

    /**
     * Does nothing without a current journey. Otherwise the journey's first stop becomes the
     * departure, with destination and time left null, and the journey part and that stop are
     * attached before the request is stored.
     */
    public final void onMyTrainDeparture() {
        final Part validPart = JourneyHolder.current;
        if (validPart == null) {
            return;
        }

        final ConnectionRequest request = new ConnectionRequest(
                validPart.getAllStops().getStop(0).getLocation(), null, null);
        request.part = validPart;
        request.stop = validPart.getAllStops().getStop(0);

        ConnectionRequestStore.setRequest(request);
        // The fixed sort mode 200 is applied directly because this path changes the store rather
        // than passing through applyConfiguration.
        applyRefreshState(200);
    }

    @Override
    public SearchRequest getTutorial() {
        // A tutorial is offered only on the top-level screen; nested screens return null.
        if (listener == null) { // only on the top level screen
            return new SearchRequest(RequestType.CONNECTION_REQUEST);
        }
        return null;
    }

    /**
     * Each tap flips the shared static flag and animates the drop-down to the new state.
     */
    public class HandleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dropDownInitExpanded = !dropDownInitExpanded;
            updateDropDownHandle(dropDownInitExpanded, true);
        }
    }

    /**
     * Refreshes the current position as soon as the result lists fine location, without checking
     * grantResults; other permissions are ignored.
     */
    public class PermissionListener implements PermissionResultCallback {

        @Override
        public void onRequestPermissionsResult(final int requestCode,
                                               final String[] permissions,
                                               final int[] grantResults) {
            for (String permission : permissions) {
                if ("android.permission.ACCESS_FINE_LOCATION".equals(permission)) {
                    presenter.updateCurrentPosition();
                    return;
                }
            }
        }
    }

    /**
     * Enables drag-and-drop only on its tab, tracks the map tab, shows the map immediately on the
     * map tab in expanding-map mode, and hides the map screen from accessibility services while
     * another tab is selected.
     */
    public class TabChangeListener implements TabHost.OnTabChangeListener {

        @Override
        public void onTabChanged(String tag) {
            if (dragAndDropLayout != null) {
                dragAndDropLayout.dragAndDropTabActive = "drag_and_drop".equals(tag);
                app.common.AppUtils.runOnMainThread(new DragAndDropUpdateTask(dragAndDropLayout));
            }
            if (tag.equals("map")) {
                Webbug.trackScreen(requireActivity(), "locationsearch-frommap");
            }
            if (tag.equals("map") && expandingMapMode) {
                showMapScreen(false);
            }
            if (expandingMapScreen != null) { // disable this when I am not visible
                final View screenView = expandingMapScreen.getView();
                if (screenView != null) {
                    final int imporatantForAccessibility =
                            tag.equals("map")
                                    ? View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                                    : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS;
                    screenView.setImportantForAccessibility(imporatantForAccessibility);
                }
            }
        }
    }

    /**
     * All touches on a handle go to a gesture detector; when onTouch returns true the view's own
     * touch handling skips that event, so a fling that calls performClick does not also become a
     * tap.
     */
    public class SwipeTouchListener implements View.OnTouchListener {
        public final androidx.core.view.GestureDetectorCompat gestureDetector;
        public final View touchedView;

        public SwipeTouchListener(View v) {
            gestureDetector = new androidx.core.view.GestureDetectorCompat(getContext(), new FlingGestureListener());
            touchedView = v;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            return gestureDetector.onTouchEvent(e);
        }

        public class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

            public FlingGestureListener() {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
                // Example: a fling from y=300 to y=220 covers 80 px upward, which is more than 50,
                // so the handle is clicked; a downward fling of the same length also clicks.
                // Shorter flings click nothing but are still reported as consumed.
                if (e1.getY() - e2.getY() > 50) {
                    touchedView.performClick();
                    return true;
                }
                if (e2.getY() - e1.getY() > 50) {
                    touchedView.performClick();
                    return true;
                }
                return true;
            }
        }
    }

    /**
     * Animates translationY of the draggable content: expand moves it to mapOffset, otherwise it
     * moves by its full height so the map is uncovered.
     */
    public class MapSlideAnimation implements SlideAnimationProvider {

        public final DragableLinearLayout handle;
        public final boolean expand;
        public ExpandingMapScreen screen;

        public MapSlideAnimation(DragableLinearLayout handle, boolean expand, ExpandingMapScreen screen) {
            this.handle = handle;
            this.expand = expand;
            this.screen = screen;
        }

        @Override
        public Animator createAnimator() {
            final float offset = expand ?
                    mapOffset : this.handle.getHeight();
            final Animator animator = ObjectAnimator
                    .ofFloat(this.handle, "translationY", offset);
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    if (!expand) {
                        handle.setExpanded(false);
                    }
                    // Example: with content 800 px tall and mapOffset 300, expanding pads the map
                    // by 500 px; collapsing moves it by 800 px and gives padding 0, and that
                    // direction sets mapExpanded to true.
                    final int bottomPadding = (int) (handle.getHeight() - offset);
                    screen.setMapPadding(0, 0, 0, bottomPadding);
                    mapExpanded = !expand;
                }
            });
            return animator;
        }
    }

}
