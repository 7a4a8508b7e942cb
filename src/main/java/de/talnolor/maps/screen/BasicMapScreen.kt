/*
 * Hosts a map screen that builds a platform-specific map component when constructed, wires the
 * controllers for map mode, live map, markers, layers and indoor floors to it, and inflates a
 * layout the first time its view is requested. Later view requests reuse that root view. Map data
 * reaches the component through the add* methods, and each layer gets a MapCallbackHandler that
 * zooms to the layer once it is attached. Taps arrive through MapEventHandler, update
 * selectionManager and open a flyout via showFlyout, which queues the provider in pendingFlyout
 * until the flyout view exists. onResume starts hint worker threads and a shared network callback,
 * onPause stops them, and onStart and onStop bracket the observation of mapModules.
 */
package de.talnolor.maps.screen

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.core.AppComponents
import app.core.AppConfig
import app.core.Navigator
import app.config.ConfigRepository
import app.connection.search.Configurable
import app.push.subscription.Connection
import app.push.subscription.RouteLeg as EventEntry
import app.push.subscription.Leg
import app.push.subscription.RouteSource
import app.push.subscription.TransportSection
import app.push.subscription.Part as Trip
import app.home.HomeSelectListener
import app.json.JsonMapper
import app.map.overlay.LocationPermissionHandler
import app.map.overlay.MapComponentCallbacks
import app.map.overlay.MapMarker
import app.map.overlay.MapPolyline
import app.map.overlay.MapStyleManager
import app.map.overlay.MarkerAnchorType
import app.map.overlay.TileLayerSource
import app.map.api.MapController
import app.map.api.MapOptions
import app.map.overlay2.HintTask as BackgroundTask
import app.map.overlay2.HintWorker as BackgroundTaskWorker
import app.map.overlay2.FavoriteLayer
import app.map.overlay2.HintWorker
import app.map.overlay2.MapHintConsumer
import app.map.overlay2.MapScreenConfig
import app.map.overlay2.MapConfigCache
import app.map.overlay2.MapHintKey as MapHint
import app.map.overlay2.MapSettings
import app.map.overlay2.MarkerLayer
import app.map.overlay2.MarkerLayerImpl
import app.map.overlay2.SimpleMapHintConsumer as NotificationWorker
import app.map.overlay2.OfflineSupportLoader
import app.map.overlay2.OfflineSupportManager
import app.map.overlay2.RouteLayer
import app.map.overlay2.RouteLineOverlay
import app.map.overlay2.RouteMarkerOverlay
import app.map.overlay2.ZoomHolder
import app.map.overlay3.AreaItem
import app.map.overlay3.LifecycleItem
import app.map.overlay3.LocationItem
import app.map.overlay3.PointItem
import app.map.overlay3.StopItem
import app.map.floor.FloorChooserViewModel
import app.map.flyout.MapFlyoutProvider
import app.map.flyout.MobilityMapLocationFlyout
import app.map.flyout.NearbyLocationsFlyoutProvider
import app.map.flyout.SimpleLocationFlyout
import app.map.flyout.TrainFlyout
import app.map.flyout.WalkDirectionsFlyout
import app.map.hint.LoadingMapNotification
import app.map.hint.MapNotification
import app.map.listeners.MapEventDebugListener
import app.map.listeners.MapListFragment
import app.map.listeners.MobilityMapSettingsFragment
import app.map.listeners.ScreenCallback
import map.listener.MapEventListener
import map.listener.MapSelectionListener
import app.livemap.FavoriteMapLoader
import app.core.map.livemap.LiveMapController
import app.livemap.MapDataSource
import app.livemap.MapHintManager
import app.livemap.MapLayerManager
import app.livemap.MapModeController
import app.livemap.MarkerController
import app.livemap.RalneVikSource
import app.livemap.WalkCircleLayer
import app.map.infobox.InfoBoxHost
import app.store.PlatformKitLoader
import app.net.platform.Platform as PlatformType
import c.a.position.LocationProvider
import c.a.position.LocationSample
import app.core.position.resolve.LocationResolver
import app.core.position.resolve.ResolveCallback
import app.storage.SharedPrefsStorage as SharedPrefsProfile
import app.util.getLocationService
import app.util.getProfileByName
import app.util.isPointInRect
import app.search.RequestType
import app.search.SearchRequest
import app.ui.base.BaseFragment
import app.ui.base.MenuAction
import app.common.AppUtils
import app.common.setVisibleSimple
import app.util.isTablet
import app.common.BitmapUtils as DrawableUtils
import app.core.util.EmptyObserver
import app.common.ListenerList
import app.common.LocationMarkerIcon
import app.common.NetworkMonitor
import app.common.removeAllViewsWithTag
import app.core.view.PaddingApplier
import app.datetime.LocationSearchFragment
import de.talnolor.app.MainConfig
import de.talnolor.common.R
import de.talnolor.data.GeoPoint
import de.talnolor.data.TalnolorDataTypes
import de.talnolor.data.Location
import de.talnolor.data.request.events.EventGroup
import de.talnolor.data.request.events.EventGroupConfiguration
import de.talnolor.maps.floorchooser.FloorChooserView
import de.talnolor.maps.flyout.Flyout
import de.talnolor.maps.manager.IndoorMapLevelManager
import de.talnolor.maps.pojo.MapMode
import de.talnolor.maps.view.BasicMapContent
import de.talnolor.maps.view.BasicMapFooterView
import de.talnolor.maps.view.BasicMapHeaderView
import de.talnolor.maps.view.DefaultMapContent
import de.talnolor.maps.view.LiveMapButton
import de.talnolor.maps.view.MobilityMapShortcutView
import de.talnolor.tracking.Webbug
import java.util.HashMap
import java.util.LinkedList
import java.util.Locale
import java.util.Vector
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import lib.android.arch.util.LiveDataUtils
import app.hci.util.HciUtils

/**
 * Header, footer and content views may be null. A null content is replaced by DefaultMapContent,
 * and a null header or footer leaves its layout stub in place.
 */
open class BasicMapScreen(
    name: String?,
    appComponents: AppComponents,
    parentScreen: BaseFragment?,
    mapView: BasicMapContent?,
    headerView: BasicMapHeaderView?,
    footerView: BasicMapFooterView?,
    showMarker: Boolean
) :
    BaseFragment(appComponents) {

    /**
     * Passed to SimpleLocationFlyout whenever the map component has info windows enabled.
     */
    @JvmField
    var mapPaddingBottom = 0
    /**
     * Holds a provider requested before the flyout view was found; onCreateView shows it in place
     * of the default one.
     */
    @JvmField
    var pendingFlyout: MapFlyoutProvider? = null
    /**
     * Shown whenever showFlyout gets null. onCreateView sets it to the nearby-locations provider
     * when the configuration asks for nearby locations in the flyout.
     */
    @JvmField
    var defaultFlyout: MapFlyoutProvider? = null
    /**
     * Found in onCreateView only for non-"preview" keys; while it is null, showFlyout only stores
     * the provider in pendingFlyout.
     */
    @JvmField
    var flyout: Flyout? = null
    /**
     * Inflated once and kept across view recreations; onCreateView and onDestroyView detach it
     * from its old parent so it can be attached again.
     */
    @JvmField
    var rootView: ViewGroup? = null
    @JvmField
    var shortcutView: MobilityMapShortcutView? = null
    /**
     * Container for hint views and the "offline_message" view; connectionStateListener
     * dereferences it with !!, so that listener must only run after onCreateView.
     */
    @JvmField
    var loadingIndicator: ViewGroup? = null
    /**
     * This listener and the two offsets below are handed to each flyout provider through
     * setOffset, both when set and again in showFlyout.
     */
    @JvmField
    var selectionListener: HomeSelectListener? = null
    @JvmField
    var mapOffsetX = 0
    @JvmField
    var mapOffsetY = 0

    /**
     * Click target used in preview mode; it only exists after onCreateView, so the listener is
     * stored in clickListener and applied later.
     */
    @JvmField
    var previewClickReceiver: View? = null
    @JvmField
    var clickListener: View.OnClickListener? = null
    @JvmField
    var contentDescription: String? = null

    /**
     * Created lazily by ListModeSwitcher.switchToList and dropped by switchToMap; onDestroyView
     * dereferences it with !! while in list mode.
     */
    @JvmField
    var listScreen: MapListFragment? = null

    /**
     * Last padding requested through setMapPadding, kept so that onCreateView can reapply it when
     * it was set before the view existed.
     */
    @JvmField
    var paddingLeft = 0
    @JvmField
    var paddingTop = 0
    @JvmField
    var paddingRight = 0

    /**
     * Raised in setMapPadding to at least headerHeight so the nearby flyout header never covers
     * the map content.
     */
    @JvmField
    var paddingBottom = 0
    /**
     * Measured height of the nearby-locations flyout header plus the medium spacing dimension;
     * zero when that flyout is not configured.
     */
    @JvmField
    var headerHeight = 0

    /**
     * Last RouteSource given to addEventItems, handed to MobilityMapLocationFlyout when a location
     * is tapped.
     */
    @Deprecated("")
    @JvmField
    var mapItems: RouteSource? = null
    /**
     * Data sources that are observed between onStart and onStop; the layers they report are added
     * to or removed from the map.
     */
    @JvmField
    var mapModules = ArrayList<MapDataSource>()

    /**
     * When false, setMapPadding returns at once and the stored padding stays as it was.
     */
    @JvmField
    var paddingAllowed = true

    /**
     * The overview buttons wanted on this screen, one bit each, as the input panels read it from
     * their MAP_*_OVERVIEW_BUTTONS_MASK setting (0: the content's default buttons).
     */
    @JvmField
    var overviewButtonsMask = 0

    /**
     * Read in onResume: when true, info windows are disabled, so taps open
     * MobilityMapLocationFlyout rather than SimpleLocationFlyout.
     */
    @JvmField
    var useMapFlyout = AppConfig.instance.getBoolean("USE_MAP_FLYOUT", false)
    /**
     * Records that setPreviewClickListener ran, so onCreateView can replay it once the views
     * exist.
     */
    @JvmField
    var hasClickListener = false
    /**
     * Set when padding changes before rootView exists or the flyout header height changes;
     * onCreateView then reapplies the padding and clears the flag.
     */
    @JvmField
    var needsPaddingUpdate = false

    /**
     * Registered with NetworkMonitor while resumed and run on the main thread. Connected removes
     * the offline message and all background-task and loading hints. Disconnected adds one offline
     * message only if none is present.
     */
    @JvmField
    var connectionStateListener: (Boolean) -> Unit = { connected: Boolean ->
        AppUtils.runOnMainThread {
            val existingView = loadingIndicator!!.findViewWithTag<View>("offline_message")
            if (connected) {
                if (existingView != null) {
                    loadingIndicator!!.removeView(existingView)
                }
                loadingIndicator?.removeAllViewsWithTag(TalnolorDataTypes.MapHintType.BACKGROUND_TASK)
                loadingIndicator?.removeAllViewsWithTag(TalnolorDataTypes.MapHintType.LOADING_INDICATOR)
            } else if (existingView == null) {
                val offlineMessage = MapNotification.createView(requireContext(), loadingIndicator)
                offlineMessage.tag = "offline_message"
                offlineMessage.setText(R.string.haf_map_notification_offline)
                // Hints are cleared before the offline message is added, so only the offline
                // message remains visible.
                loadingIndicator?.removeAllViewsWithTag(TalnolorDataTypes.MapHintType.BACKGROUND_TASK)
                loadingIndicator?.removeAllViewsWithTag(TalnolorDataTypes.MapHintType.LOADING_INDICATOR)
                loadingIndicator!!.announceForAccessibility(offlineMessage.text)
                loadingIndicator!!.addView(offlineMessage)
            }
        }
    }
    /**
     * When false, onResume and onPause skip network monitoring entirely and no offline message is
     * shown.
     */
    @JvmField
    var offlineIndicatorEnabled = MainConfig.instance.getBoolean("MAP_OFFLINE_INDICATOR", true)
    /**
     * Receives each zoom reported by onMapViewChanged via postValue; WalkCircleLayer observes it.
     */
    @JvmField
    var zoomLiveData = androidx.lifecycle.MutableLiveData<Float>()

    @JvmField
    var showMarker = true

    @JvmField
    var mapContent: BasicMapContent? = null
    @JvmField
    var mapHeaderView: BasicMapHeaderView? = null
    @JvmField
    var mapFooterView: BasicMapFooterView? = null

    /**
     * Target of the back navigation in toggleFlyout.
     */
    @JvmField
    var parentScreen: BaseFragment? = null

    /**
     * Its visibility follows mapConfiguration.isSettingsScreenEnabled once the fragment is
     * attached.
     */
    @JvmField
    var settingsAction: MenuAction? = null

    /**
     * Created only when the configuration enables position marking; ListModeSwitcher hides it in
     * list mode.
     */
    @JvmField
    var locationAction: MenuAction? = null

    /**
     * mapListeners receive the map events forwarded by MapEventHandler; trackingListeners receive
     * a ScreenCallback for each lifecycle step.
     */
    lateinit var mapListeners: ListenerList<MapEventListener>
    lateinit var trackingListeners: ListenerList<MapSelectionListener>

    /**
     * Looked up per screen name, with "default" used for a null name; the key "preview" selects
     * the reduced layout and skips the flyout and floor chooser.
     */
    lateinit var mapConfiguration: MapScreenConfig

    lateinit var mapState: MapSettings

    /**
     * Chooses EXPANDED over COLLAPSED whenever showFlyout opens a provider; starts from the
     * configuration.
     */
    @JvmField
    var flyoutExpanded = false

    lateinit var mapComponent: MapController

    lateinit var listModeSwitcher: ListModeSwitcher
    lateinit var mapController: MapModeController
    lateinit var locationLayer: LocationPermissionHandler

    lateinit var mapModeManager: LiveMapController
    lateinit var selectionManager: MarkerController
    lateinit var overlayManager: MapLayerManager
    @JvmField
    var floorChooser: FloorChooserView? = null
    @JvmField
    var floorLevelModel: FloorChooserViewModel? = null
    @JvmField
    var indoorLevelManager: IndoorMapLevelManager? = null

    /**
     * Owns the hint queues and worker threads that onResume creates and onPause tears down.
     */
    lateinit var loadingIndicatorManager: MapHintManager

    constructor(name: String?, appComponents: AppComponents, parentScreen: BaseFragment?) :
            this(name, appComponents, parentScreen, null, null, null, true)

    /**
     * The controllers below take mapComponent, so the component must be created before any of
     * them.
     */
    init {
        mapContent = mapView
        mapHeaderView = headerView
        mapFooterView = footerView
        this.parentScreen = parentScreen
        this.showMarker = showMarker
        val key = name ?: "default"

        // Back presses first shrink or close a non-default flyout and only then navigate to the
        // parent screen.
        backAction = Runnable { toggleFlyout() }

        // Default menu actions
        requestMenuSetup()
        // Menu actions take an order value: settings 0, location search 5, mark position 10.
        settingsAction = addSimpleMenuAction(
            R.string.haf_action_settings,
            de.talnolor.android.R.drawable.haf_action_settings, 0,
            this::openMobilityOptions
        )

        // Restore the offline paths from the stored settings
        val offlineManager = OfflineSupportManager.getInstance()
        // Any failure while reading or parsing the stored offline paths is swallowed, leaving
        // supportByName as it was.
        try {
            val preferences = getProfileByName("offlinesettings")
            if ((preferences as SharedPrefsProfile).preferences.contains("offlinepaths")) {
                val json = preferences.preferences.getString("offlinepaths", null)
                if (!TextUtils.isEmpty(json)) {
                    val type = OfflineSupportLoader(offlineManager).type
                    val mapper = JsonMapper()
                    offlineManager.supportByName = mapper.fromJson(json, type)
                }
            }
        } catch (e: Exception) {
            // ignored
        }
        mapListeners = ListenerList()
        trackingListeners = ListenerList()

        // Without a supplied content view, the default content is used, so mapContent is non-null
        // after this point.
        if (mapContent == null)
            mapContent = DefaultMapContent(context)
        mapConfiguration = MapConfigCache.getMapConfig(requireContext(), key)
        mapState = MapSettings(mapConfiguration)

        flyoutExpanded = mapConfiguration.isFlyoutInitiallyExpanded
        if (mapConfiguration.isLocationSearchEnabled) {
            addSimpleMenuAction(
                R.string.haf_action_location_search,
                de.talnolor.android.R.drawable.haf_action_search,
                5,
                this::showLocationSearch
            )
        }

        // The mark-position action resolves the current map center on a background thread and
        // toggles the start marker.
        if (mapConfiguration.isMarkPositionEnabled) {
            locationAction = addSimpleMenuAction(
                R.string.haf_action_mark_position,
                de.talnolor.android.R.drawable.haf_action_location,
                10
            ) { LocationLookupThread(mapComponent.center, true).start() }
        }
        // The style manager is a lazily created singleton shared by all map screens.
        if (MapStyleManager.instance == null)
            MapStyleManager.instance = MapStyleManager()
        val mapStyleManager = MapStyleManager.instance
        // Huawei platforms always get the Hacon component; on others, a map style ordinal of 1
        // selects Hacon and any other ordinal selects Google. The component class is created from
        // its name.
        if (PlatformKitLoader.platformKit.getPlatform() == PlatformType.HUAWEI) {
            mapComponent = mapStyleManager.createComponent(
                "de.talnolor.haconmap.component.HaconMapComponent",
                context, mapConfiguration
            )
        } else if (mapStyleManager.mapStyle.ordinal != 1) {
            mapComponent = mapStyleManager.createComponent(
                "de.talnolor.googlemap.component.GoogleMapComponent",
                context, mapConfiguration
            )
        } else {
            mapComponent = mapStyleManager.createComponent(
                "de.talnolor.haconmap.component.HaconMapComponent",
                context, mapConfiguration
            )
        }
        // All map events from the component pass through MapEventHandler before reaching
        // mapListeners.
        mapComponent.setMapCallback(MapEventHandler())

        listModeSwitcher = ListModeSwitcher()
        mapController = MapModeController(context, this, mapComponent, listModeSwitcher)
        locationLayer = LocationPermissionHandler(context, this)
        // The live map button is looked up in the content view and is null when the content has
        // none.
        mapModeManager = LiveMapController(
            this, talnolorContext, mapComponent,
            mapContent?.findViewById<LiveMapButton>(R.id.button_map_live_map)
        )
        selectionManager = MarkerController(context, mapComponent)

        overlayManager = MapLayerManager(context, mapConfiguration, this, mapState, mapModeManager.liveMapSettings)

        // The preview screen gets no floor chooser or indoor manager; other keys require the
        // content to contain the floor chooser view.
        if (key != "preview") {
            floorChooser = mapContent!!.findViewById(R.id.view_map_floor_chooser)
            val viewModel = FloorChooserViewModel()
            floorLevelModel = viewModel
            floorChooser!!.setup(viewModel, this)
            indoorLevelManager = IndoorMapLevelManager(this, overlayManager, this)
        }

        // Each module gets its own callback handler without a leg, so attaching its layers zooms
        // to the whole layer.
        mapModules.add(RalneVikSource(mapConfiguration, MapCallbackHandler(null)))
        mapModules.add(FavoriteMapLoader(mapConfiguration, MapCallbackHandler(null)))
        mapModules.add(WalkCircleLayer(mapConfiguration, mapState, MapCallbackHandler(null), zoomLiveData))

        loadingIndicatorManager = MapHintManager(context)
    }

    @Deprecated("")
    open fun addEventItems(ri: RouteSource?): MarkerLayer? {
        mapItems = ri

        return if (ri != null) {
            val ctx = context
            val callback = MapCallbackHandler(null)
            val markers = Vector<MapMarker>()
            val eventRoutes = HashMap<Location?, EventEntry>()
            // Routes are indexed by location; when two routes share a location, the later one
            // wins.
            for (route in ri.allRoutes) eventRoutes[route.getLocation()] = route
            val groups = ConfigRepository.getInstance().loadEventGroups(ctx)
            // Observing forever keeps the event group LiveData active; its value can still be null
            // when read below, in which case no group icon is found.
            LiveDataUtils.observeForever(groups, EmptyObserver.INSTANCE)
            for (loc in ri.locations) {
                // Icon choice: the route's operator name, else the icon name of the event group
                // whose id matches, then drawable "haf_" plus that name; without one, a
                // LocationMarkerIcon bitmap is used.
                var icon: Drawable? = null
                val route = eventRoutes[loc]
                if (route != null) {
                    var categoryIcon = route.getOperator()
                    if (TextUtils.isEmpty(categoryIcon)) {
                        var group: EventGroup? = null
                        val id = route.getGroupId()
                        if (id != null) {
                            val config = groups.value as EventGroupConfiguration?
                            if (config != null) for (eventGroup in config.eventGroups) {
                                if (eventGroup.id == id) {
                                    group = eventGroup
                                    break
                                }
                            }
                        }
                        if (group != null) categoryIcon = group.iconName
                    }
                    if (!TextUtils.isEmpty(categoryIcon)) icon =
                        DrawableUtils.getDrawableByName(ctx, "haf_$categoryIcon")
                }
                val bitmap = if (icon != null) DrawableUtils.drawableToBitmap(icon) else LocationMarkerIcon(ctx, loc).createBitmap()
                val marker = MapMarker(loc, bitmap, MarkerAnchorType.NORMAL)
                // Every event marker gets the same priority of 4000.
                marker.priority = 4000
                markers.add(marker)
            }
            val markerLayer: MarkerLayer = MarkerLayerImpl(ctx, markers, callback)
            markerLayer.init()
            mapComponent.addMapData(markerLayer)
            markerLayer
        } else null
    }

    /**
     * Draws a trip as a line overlay. Only a non-first trip is passed to the live map filter.
     */
    open fun addJourneyMapData(trip: Trip?, first: Boolean): MarkerLayer {
        val ctx = context
        val callbackHandler = MapCallbackHandler(null)
        val layer: MarkerLayer = RouteLineOverlay(ctx, trip, callbackHandler, first)
        layer.init()
        mapComponent.addMapData(layer)
        if (!first) mapModeManager.applyFilter(null, trip, layer)
        return layer
    }

    open fun addLocationMapData(loc: Location?): MarkerLayer {
        val anchor = MarkerAnchorType.NORMAL
        val layer: MarkerLayer = FavoriteLayer(context, loc, anchor, MapCallbackHandler(null))
        layer.init()
        mapComponent.addMapData(layer)
        return layer
    }

    /**
     * Null-tolerant pass-through that returns its argument, so callers can chain it.
     */
    open fun addMapData(layer: MarkerLayer?): MarkerLayer? {
        if (layer != null) mapComponent.addMapData(layer)
        return layer
    }

    /**
     * Synchronized on the screen together with updateMapLayer and removeMapLayer, so tile layer
     * changes do not interleave.
     */
    @Synchronized
    open fun addLayer(layer: TileLayerSource) {
        mapComponent.addLayer(layer)
        if (mapContent != null) layer.addTo(mapContent!!.mapView)
    }

    open fun closeFlyout() {
        if (flyout != null) {
            flyout!!.hide()
        }
    }

    /**
     * Keeps the leg only when it is a TransportSection; the handler's onAttached then zooms to
     * that section's stations.
     */
    open fun createFlyoutContent(leg: Leg?): MapCallbackHandler {
        return MapCallbackHandler(if (leg is TransportSection) leg else null)
    }

    /**
     * Clears the selection, footwalk and flyout only when the given location is the one currently
     * selected.
     */
    open fun clearSelectionIfMatches(location: Location?) {
        if (selectionManager.hasCurrentLocation() && selectionManager.currentLocation == location) {
            selectionManager.showLocation(null)
            selectionManager.updateFootwalk(null)
            closeFlyout()
        }
    }

    open fun setHomeClickListener(listener: View.OnClickListener?) {
        setPreviewClickListener(listener, context!!.resources.getString(R.string.haf_descr_home_module_map))
    }

    /**
     * Switches the screen into click-through preview: stores the listener and description, hides
     * header, footer, content, fast selector and flyout, and hides the map container from
     * accessibility. It is replayed from onCreateView when called before the views exist.
     */
    open fun setPreviewClickListener(listener: View.OnClickListener?, description: String?) {
        hasClickListener = true
        clickListener = listener
        if (previewClickReceiver != null) {
            previewClickReceiver!!.setOnClickListener(clickListener)
            previewClickReceiver!!.isClickable = true
        }
        contentDescription = description
        previewClickReceiver?.contentDescription = contentDescription

        mapHeaderView?.visibility = View.GONE
        mapFooterView?.visibility = View.GONE
        mapContent?.visibility = View.GONE
        if (rootView != null) {
            val fastSelector = rootView!!.findViewById<View>(R.id.view_map_fastselector)
            fastSelector?.visibility = View.GONE
            val flyoutView = rootView!!.findViewById<View>(R.id.map_flyout)
            flyoutView?.visibility = View.GONE
            val container = rootView!!.findViewById<View>(R.id.frag_map_container)
            // 4 is View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS, so the whole container is
            // skipped by accessibility services.
            if (container != null) androidx.core.view.ViewCompat.setImportantForAccessibility(container, 4)
        }
    }

    open val mapCenter: GeoPoint
        get() = mapComponent.center
    open val mapZoom: Float
        get() = mapComponent.zoomLevel
    open val selectedLocation: Location?
        get() = selectionManager.currentLocation

    /**
     * When a non-default provider is showing and the flyout is not closed, the state ordinal picks
     * the action: 1 hides, 3 collapses and any other does nothing. Otherwise it navigates to
     * parentScreen.
     */
    fun toggleFlyout() {
        if (flyout != null && flyout!!.activeProvider != null && flyout!!.activeProvider != defaultFlyout && flyout!!.state != Flyout.FlyoutState.CLOSED) {
            when (flyout!!.state.ordinal) {
                1 -> flyout!!.hide()
                3 -> flyout!!.collapse()
                else -> {}
            }
        } else {
            navigator.navigateTo(parentScreen, null, 9)
        }
    }

    /**
     * False when no map mode is current.
     */
    val isSystemModeList: Boolean
        get() {
            val mode = mapState.currentMode
            return mode != null && mode.systemModeList
        }

    /**
     * A tutorial request is offered only when both the configuration key and the navigator's
     * current stack are "mobilitymap".
     */
    override fun getTutorial(): SearchRequest? {
        if ("mobilitymap" == mapConfiguration.key && "mobilitymap" == navigator.currentStack) {
            return SearchRequest(RequestType.MOBILITY_MAP)
        }
        return null
    }

    /**
     * The stored zoom is the default zoom truncated to an int, so 14.5 is kept as 14. The list
     * screen, if present, zooms too.
     */
    open fun applyMapCommand(options: MapOptions) {
        mapState.zoomLevel = options.defaultZoom.toInt()
        mapComponent.zoom(options)
        if (listScreen != null) listScreen!!.zoom(options)
    }

    open fun showActionMenu() {
        Configurable.ConnectionSearchBuilder(talnolorContext)
            .start(navigator, null, false)
    }

    /**
     * Captures the current zoom in a ZoomHolder for the settings screen.
     */
    open fun openMobilityOptions() {
        Webbug.trackEvent("mobilitymap-options-pressed")
        var zoom = 0f
        if (mapComponent != null) zoom = mapComponent.zoomLevel
        val holder = ZoomHolder(zoom)
        val settingsScreen = MobilityMapSettingsFragment(navigator.getTopScreen(true),
            mapConfiguration, mapState, mapModeManager.liveMapSettings, holder)
        navigator.navigateTo(settingsScreen, null, 7)
    }

    @Synchronized
    open fun updateMapLayer(layer: TileLayerSource) {
        mapComponent.updateLayer(layer)
    }

    open fun removeMapListener(listener: MapEventListener?) {
        mapListeners.listeners.remove(listener)
    }

    @Synchronized
    open fun removeMapLayer(layer: TileLayerSource) {
        mapComponent.removeLayer(layer)
        if (mapContent != null) layer.removeFrom(mapContent!!.mapView)
    }

    /**
     * The view is first removed from any previous parent, because header, footer and content views
     * are reused. It then takes the stub's index and layout params and gets the tag. With a null
     * view the stub stays.
     */
    fun replaceStubWithView(stub: ViewStub, view: View?, tag: String) {
        if (view != null) {
            if (view.parent != null) (view.parent as ViewGroup).removeView(view)
            val parent = stub.parent as ViewGroup
            val idx = parent.indexOfChild(stub)
            parent.removeView(stub)
            parent.addView(view, idx, stub.layoutParams)
            view.tag = tag
        }
    }

    open fun bringToFront() {
        mapComponent.bringToFront()
    }

    open fun selectLocation(location: Location, showDetails: Boolean) {
        selectLocationWithZoom(location, showDetails, false)
    }

    /**
     * Selection and flyout are posted to the main looper, while the camera request is built right
     * away at zoom 14.5; animate is passed as isEnabled.
     */
    open fun selectLocationWithZoom(location: Location, showDetails: Boolean, animate: Boolean) {
        Handler(Looper.getMainLooper()).post {
            selectionManager.showLocation(location)
            selectionManager.updateFootwalk(null)
            if (showDetails) {
                showFlyout(MobilityMapLocationFlyout(talnolorContext, location, this, null), true)
            }
        }

        val options = MapOptions()
        options.points = arrayOf(location.point)
        options.setZoom(14.5f)
        options.isEnabled = animate
        applyMapRequest(options)
    }

    /**
     * Moves the map to the location, animated if asked, without selecting it.
     */
    open fun centerOn(location: Location, animate: Boolean) {
        // No zoom is set here, unlike selectLocationWithZoom.
        val options = MapOptions()
        options.points = arrayOf(location.point)
        options.isEnabled = animate
        applyMapRequest(options)
    }

    open fun setSelectionPoint(point: GeoPoint?) {
        selectionManager.updateFootwalk(point)
    }

    /**
     * Only the "mobilitymap", "trafficnews" and "livemap" keys report a screen view.
     */
    override fun setupResumedState() {
        super.setupResumedState()
        // update tracking
        val key = mapConfiguration.key
        if ("mobilitymap" == key)
            Webbug.trackScreen(activity, "mobilitymap-main")
        else if ("trafficnews" == key)
            Webbug.trackScreen(activity, "trafficnews-main")
        else if ("livemap" == key)
            Webbug.trackScreen(activity, "livemap-main")
    }

    /**
     * The footwalk is reset only when a location is selected, not when the selection is cleared.
     */
    open fun setSelectedLocation(location: Location?) {
        selectionManager.showLocation(location)
        if (location != null) {
            selectionManager.updateFootwalk(null)
        }
    }

    /**
     * The initialization check covers a construction that failed before mapComponent was assigned.
     */
    @Throws(Throwable::class)
    protected fun finalize() {
        if (::mapComponent.isInitialized) {
            mapComponent.clear()
        }
    }

    /**
     * On becoming visible, the current mode is tracked if on screen, and later mode changes are
     * tracked through the listener set here.
     */
    override fun onPageVisibilityChanged(visible: Boolean) {
        if (visible) {
            val current = mapController.currentMapMode
            if (onScreen) trackMapModeDisplayed(current)
            mapController.modeChangeListener = MapModeController.ModeChangeListener { trackMapModeDisplayed(it) }
        }
    }

    /**
     * Providers shown later receive these values in showFlyout; the active provider is updated
     * immediately.
     */
    open fun setMapOffset(listener: HomeSelectListener?, offsetX: Int, offsetY: Int) {
        selectionListener = listener
        mapOffsetX = offsetX
        mapOffsetY = offsetY
        if (flyout != null && flyout!!.activeProvider != null) flyout!!.activeProvider!!.setOffset(
            selectionListener,
            mapOffsetX,
            mapOffsetY
        )
    }

    /**
     * A zero resource id means none: a null icon or a zero color is passed to the component.
     */
    open fun setMyLocationIcon(iconRes: Int, colorRes: Int) {
        mapComponent.setAlternateMyLocationIcon(
            if (iconRes != 0) DrawableUtils.drawableToBitmap(requireContext().getDrawable(iconRes)) else null,
            if (colorRes != 0) requireContext().getColor(colorRes) else 0
        )
    }

    /**
     * The component's initial bounding box wins. Otherwise all four LOCATION_* keys must be
     * present and form two corner points; if any is missing, options.points is left unchanged.
     */
    fun applyInitialBoundingBox(options: MapOptions) {
        if (mapComponent.initialBoundingBox != null) {
            options.points = mapComponent.initialBoundingBox.toPoints()
            return
        }
        val config = AppConfig.instance
        if (config.preferences.values.containsKey("LOCATION_LAT1") && config.preferences.values.containsKey(
                "LOCATION_LAT2"
            ) &&
            config.preferences.values.containsKey("LOCATION_LON1") && config.preferences.values.containsKey("LOCATION_LON2")
        ) {
            val lat1 = config.preferences.getInt("LOCATION_LAT1", Int.MAX_VALUE)
            val lat2 = config.preferences.getInt("LOCATION_LAT2", Int.MIN_VALUE)
            val lon1 = config.preferences.getInt("LOCATION_LON1", Int.MAX_VALUE)
            val lon2 = config.preferences.getInt("LOCATION_LON2", Int.MIN_VALUE)
            options.points = arrayOf(GeoPoint(lat1, lon1), GeoPoint(lat2, lon2))
        }
    }

    /**
     * The argument is ignored; passing null makes showFlyout fall back to defaultFlyout.
     */
    open fun showDefaultFlyout(provider: MapFlyoutProvider?) {
        showFlyout(null, true)
    }

    /**
     * A null provider falls back to defaultFlyout, and if that is also null the flyout is hidden.
     * Without a flyout view the result is stored in pendingFlyout, overwriting any earlier
     * request.
     */
    open fun showFlyout(provider: MapFlyoutProvider?, animate: Boolean) {
        var provider = provider
        if (provider == null) provider = defaultFlyout
        provider?.setOffset(selectionListener, mapOffsetX, mapOffsetY)
        if (flyout != null) {
            if (provider != null) {
                // track flyout
                if (provider.getFlyoutType() == TalnolorDataTypes.FlyoutType.MAP_PLANNER) {
                    Webbug.trackEvent("mapplanner-flyout-displayed")
                } else {
                    // The tracked type is the provider's type name lowercased with underscores
                    // turned into hyphens, so a name like NEARBY_LOCATIONS becomes
                    // nearby-locations.
                    Webbug.trackEvent(
                        "mapflyout-displayed",
                        Webbug.KeyValue("type", provider.getTypeName().lowercase(Locale.ROOT).replace("_", "-"))
                    )
                }
                flyout!!.show(
                    provider,
                    if (flyoutExpanded) Flyout.FlyoutState.EXPANDED else Flyout.FlyoutState.COLLAPSED,
                    animate
                )
            } else {
                flyout!!.hide()
            }
        } else {
            pendingFlyout = provider
        }
    }

    /**
     * The refresh thread is stopped first; markers are refreshed again only when the live map
     * manager is resumed and the screen is visible to the user.
     */
    open fun setLivemapEnabled(enabled: Boolean) {
        val manager = mapModeManager
        manager.liveMapEnabled = enabled
        val updateTask = manager.refreshThread
        updateTask.stop()
        if (manager.resumed && manager.mapScreen.userVisibleHint) {
            manager.refreshMarkers()
        }
    }

    /**
     * Stores the padding and applies it to both the map component and the root view. Bottom is at
     * least headerHeight, so a bottom of 0 with a header of 120 becomes 120. Before the view
     * exists, only the flag is set.
     */
    open fun setMapPadding(left: Int, top: Int, right: Int, bottom: Int) {
        if (!paddingAllowed) return
        paddingLeft = left
        paddingTop = top
        paddingRight = right
        paddingBottom = Math.max(bottom, headerHeight)
        if (rootView == null) {
            needsPaddingUpdate = true
        } else {
            mapComponent.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            val applier = PaddingApplier(rootView)
            applier.left = paddingLeft
            applier.top = paddingTop
            applier.right = paddingRight
            applier.bottom = paddingBottom
            applier.applyTo(applier.view, 0)
            applier.view.requestLayout()
        }
    }

    /**
     * Requires a live map config with its button enabled. The button is then shown unless live map
     * is enabled, should not be shown, is enabled in the config and the manager is resumed.
     */
    open val isLivemapButtonVisible: Boolean
        get() {
            val manager = mapModeManager
            val config = manager.mapScreen.mapConfiguration
            return config != null && config.liveMap != null && config.liveMap.livemapButton &&
                    (!manager.liveMapEnabled || manager.shouldShowLiveMap() ||
                            !config.liveMap.isEnabled || !manager.resumed)
        }

    /**
     * Only TransportSection legs open walk directions; other legs do nothing.
     */
    open fun showFlyoutForItem(connection: Connection?, leg: Leg?, layer: MarkerLayer?, draw: Boolean) {
        if (leg is TransportSection) showFlyout(
            WalkDirectionsFlyout(requireContext(), connection, leg, this, layer, draw),
            true
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        updateSettingsVisibility()
    }

    /**
     * Only on tablets is the flyout resized to the configured flyout width, both as width and
     * maximum constraint width.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        lastConfiguration = newConfig
        if (flyout != null && isTablet) {
            // resize the flyout to the configured width
            val params = flyout!!.layoutParams as ConstraintLayout.LayoutParams
            val width = requireContext().applicationContext.resources.getDimensionPixelSize(R.dimen.haf_width_mapflyout)
            params.width = width
            params.matchConstraintMaxWidth = width
            flyout!!.requestLayout()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Removing before adding keeps the permission handler registered once across repeated view
        // creation.
        permissionListeners.remove(locationLayer)
        permissionListeners.add(locationLayer)
        // The layout is inflated and the stubs replaced only the first time; later calls reuse
        // rootView and only detach it from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(
                if ("preview" == mapConfiguration.key) de.talnolor.android.R.layout.haf_screen_map_preview else de.talnolor.android.R.layout.haf_screen_map,
                container, false
            ) as ViewGroup

            /* HEADER */
            val headerStub = rootView!!.findViewById<ViewStub>(R.id.stub_map_header)
            replaceStubWithView(
                headerStub,
                mapHeaderView,
                requireContext().getString(R.string.haf_layouttag_map_header)
            )
            if (mapHeaderView != null) mapHeaderView!!.bindScreen(this)

            /* FOOTER */
            val footerStub = rootView!!.findViewById<ViewStub>(R.id.stub_map_footer)
            replaceStubWithView(
                footerStub,
                mapFooterView,
                requireContext().getString(R.string.haf_layouttag_map_footer)
            )
            if (mapFooterView != null) mapFooterView!!.bindScreen(this)

            /* Content */
            val stub = rootView!!.findViewById<ViewStub>(R.id.stub_map_content)
            replaceStubWithView(
                stub,
                mapContent,
                requireContext().getString(R.string.haf_layouttag_map_content)
            )
            if (mapContent != null) {
                mapContent!!.bind(this, mapController, mapConfiguration)
                mapContent!!.id = R.id.map_content
            }
            // Flyout
            if ("preview" != mapConfiguration.key) {
                if (mapConfiguration.isNearbyLocationsInFlyoutShown) {
                    // The nearby flyout follows layer changes and map events; its header is
                    // measured unconstrained to get headerHeight, and padding is marked for
                    // reapplication.
                    val nearbyFlyout = NearbyLocationsFlyoutProvider(
                        requireContext(), mapConfiguration.mobilityMap.quickSelectionGroup,
                        mapState, { location: Location ->
                            Webbug.trackEvent("mapflyout-nearby-location-selected")
                            selectLocation(location, true)
                        }
                    )
                    overlayManager.layerListeners.add(nearbyFlyout.locationsListener)
                    mapListeners.add(nearbyFlyout.eventListener)
                    defaultFlyout = nearbyFlyout
                    val headerView = nearbyFlyout.headerView.value as View?
                    headerView!!.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    headerHeight =
                        headerView.measuredHeight + resources.getDimension(de.talnolor.common.R.dimen.haf_medium).toInt()
                    needsPaddingUpdate = true
                }
                flyout = rootView!!.findViewById(de.talnolor.android.R.id.view_map_flyout2)
                flyout!!.listeners.add(FlyoutStateListener())
                flyout!!.listeners.add(FlyoutCloseListener())
            }
            // A queued provider takes precedence over the default one.
            if (pendingFlyout != null) showFlyout(pendingFlyout, true) else showFlyout(
                defaultFlyout,
                true
            )
            loadingIndicator = rootView!!.findViewById(R.id.view_map_loading_indicator)
            shortcutView = rootView!!.findViewById(R.id.view_map_fastselector)
            if (shortcutView != null) {
                shortcutView!!.setManager(overlayManager)
                shortcutView!!.setLiveMapSettings(mapModeManager.liveMapSettings)
            }
            previewClickReceiver = rootView!!.findViewById(R.id.view_map_preview_mode_click_receiver)
            // Replays a preview click listener set before the views existed.
            if (hasClickListener) setPreviewClickListener(clickListener, contentDescription)

            /* Debug */
            val viewDebugInfoStub = rootView!!.findViewById<ViewStub>(de.talnolor.android.R.id.haf_debug_map_info)
            val context = requireContext()
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            // The debug overlay is inflated only when the "debug_map_info" preference is set, and
            // it logs map events to its text view.
            if (preferences.getBoolean("debug_map_info", false)) {
                val inflatedStub = viewDebugInfoStub.inflate()
                val textView = inflatedStub.findViewById<TextView>(de.talnolor.android.R.id.haf_debug_map_event_text)
                mapListeners.add(MapEventDebugListener(textView, mapConfiguration.name))
            }
        } else {
            val parent = rootView!!.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(rootView)
            }
        }

        // The flyout host is registered on every view creation, including reuse.
        if (flyout != null) {
            flyout!!.registerHost(this)
        }
        // Restores the list or map child fragment to match the current mode.
        if (isSystemModeList) listModeSwitcher.switchToList() else listModeSwitcher.switchToMap()
        // Reapplies the stored padding now that rootView exists, then clears the flag.
        if (needsPaddingUpdate) setMapPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        needsPaddingUpdate = false
        if (mapContent != null) mapController.setToggleListeners(true)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        trackingListeners.notifyAll(ScreenCallback(this, LifecycleItem(LifecycleItem.LifecycleEvent.ONDESTROY)))
        permissionListeners.remove(locationLayer)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Removes whichever child fragment is shown, the list or the map. Committing allowing
        // state loss lets this run after state is saved, and executing at once removes it before
        // the root view is detached.
        mapController.setToggleListeners(false)
        val fragmentManager = childFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.remove(if (isSystemModeList) listScreen!! else mapComponent.mapFragment)
        transaction.commitAllowingStateLoss()
        fragmentManager.executePendingTransactions()

        // remove pooled root view from parent
        if (rootView!!.parent != null) {
            (rootView!!.parent as ViewGroup).removeView(rootView)
        }
    }

    override fun onDetach() {
        super.onDetach()
        trackingListeners.notifyAll(ScreenCallback(this, LifecycleItem(LifecycleItem.LifecycleEvent.DETACH)))
    }

    /**
     * Drops this screen's network listener; the system callback is unregistered only when no
     * listener remains.
     */
    override fun onPause() {
        super.onPause()
        trackingListeners.notifyAll(ScreenCallback(this, LifecycleItem(LifecycleItem.LifecycleEvent.PAUSE)))
        if (offlineIndicatorEnabled) {
            val listener = connectionStateListener
            NetworkMonitor.callbacks.remove(listener)
            if (NetworkMonitor.callbacks.isEmpty()) {
                val connectivityManager = NetworkMonitor.connectivityManager
                connectivityManager?.unregisterNetworkCallback(NetworkMonitor.networkCallback)
            }
        }
        val manager = loadingIndicatorManager
        // Each worker gets its sentinel queued and its thread interrupted if still alive; its hint
        // view is then removed and unlinked.
        for (worker in manager.hints) {
            (worker.taskQueue as BlockingQueue<MapHint>).add(worker.sentinel)
            if (!worker.thread.isInterrupted && worker.thread.isAlive) {
                worker.thread.interrupt()
            }
            val notification = worker.listener
            val parent = notification.container
            parent?.removeView(notification.textView)
            notification.container = null
            notification.textView = null
        }
        manager.hints.clear()
        manager.hintView = null
    }

    /**
     * Recreates the hint workers, registers network monitoring and shows or styles the map
     * component's error state. It uses loadingIndicator!!, so it needs the view from onCreateView.
     */
    override fun onResume() {
        super.onResume()
        trackingListeners.notifyAll(ScreenCallback(this, LifecycleItem(LifecycleItem.LifecycleEvent.RESUME)))
        val manager = loadingIndicatorManager
        val group = loadingIndicator
        // With a single loading indicator, any earlier hint view is removed and a new
        // LoadingMapNotification is placed in loadingIndicator.
        if (MainConfig.instance.getBoolean("MAP_SINGLE_LOADING_INDICATOR", true)) {
            val notification = manager.hintView
            if (notification != null) {
                val parent = notification.container
                parent?.removeView(notification.textView)
                notification.container = null
                notification.textView = null
            }
            manager.hintView = LoadingMapNotification(group!!.context, group)
        }
        // Hint type ordinal 0 gets a background-task worker and ordinals 1 and 2 get notification
        // workers; any other type throws. Queues are kept in the manager and reused across
        // resumes.
        for (type in TalnolorDataTypes.MapHintType.values()) {
            val ordinal = type.ordinal
            val worker: MapHintConsumer<*>
            if (ordinal != 0) {
                if (ordinal != 1 && ordinal != 2) {
                    throw IllegalArgumentException("MapHintType $type is not supported")
                }
                val queue: BlockingQueue<MapHint>? = if (manager.queuesByType.containsKey(type)) {
                    manager.queuesByType.get(type)
                } else {
                    LinkedBlockingQueue()
                }
                manager.queuesByType.put(type, queue)
                worker = NotificationWorker(type, queue, manager.getHintView(type, group))
            } else {
                val queue: BlockingQueue<BackgroundTask>? = if (manager.backgroundQueues.containsKey(type)) {
                    manager.backgroundQueues.get(type)
                } else {
                    LinkedBlockingQueue()
                }
                manager.backgroundQueues.put(type, queue)
                worker = BackgroundTaskWorker(manager.context, type, queue, manager.getHintView(type, group))
            }
            manager.hints.add(worker)
            worker.thread.start()
        }

        if (offlineIndicatorEnabled) {
            val context = requireContext()
            val listener = connectionStateListener
            NetworkMonitor.callbacks.add(listener)
            // Only the first listener registers the system callback. API 24 and later use the
            // default network; older versions use a request with capability 12,
            // NET_CAPABILITY_INTERNET.
            if (NetworkMonitor.callbacks.size == 1) {
                val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager
                NetworkMonitor.connectivityManager = connectivityManager
                if (Build.VERSION.SDK_INT >= 24) {
                    connectivityManager.registerDefaultNetworkCallback(NetworkMonitor.networkCallback)
                } else {
                    connectivityManager.registerNetworkCallback(
                        NetworkRequest.Builder().addCapability(12).build(),
                        NetworkMonitor.networkCallback
                    )
                }
            }
            // Pushes the current connection state at once, so the offline message matches before
            // any callback fires.
            if (NetworkMonitor.connectivityManager != null) {
                listener(AppUtils.isNetworkConnected(context))
            }
        }
        mapComponent.setInfoWindowEnabled(!useMapFlyout)
        // A status code of 0 counts as success; otherwise the content and shortcuts are hidden.
        val statusOk: Boolean = mapComponent.statusCode == 0
        val shortcuts = shortcutView
        setVisibleSimple(shortcuts, statusOk && shortcuts != null && shortcuts.hasShortcuts)
        setVisibleSimple(mapContent, statusOk)

        // style the error view shown by the map component
        if (!statusOk) {
            var wrapper = rootView!!.findViewById<View>(R.id.frag_map_container)
            // Descends through the first children of nested FrameLayouts to reach the component's
            // error view; only a LinearLayout found there is restyled.
            while (wrapper is FrameLayout) wrapper = wrapper.getChildAt(0)
            if (wrapper is LinearLayout) {
                val padding = requireContext().resources.getDimensionPixelSize(de.talnolor.common.R.dimen.haf_medium)
                (wrapper.layoutParams as FrameLayout.LayoutParams).setMargins(0, padding, 0, 0)
                wrapper.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                wrapper.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        de.talnolor.common.R.color.haf_background_content
                    )
                )
                wrapper.setPadding(padding, padding, padding, padding)
                wrapper.requestLayout()
            }
        }
    }

    /**
     * Each module reports added and removed layers through the two callbacks, which are tied to
     * the view lifecycle.
     */
    override fun onStart() {
        super.onStart()
        mapModules.forEach {
            it.startObserving(requireContext(), viewLifecycleOwner, { layers ->
                for (layer in layers) addMapData(layer as MarkerLayer)
            }, { layers ->
                for (layer in layers) removeMapData(layer as MarkerLayer)
            })
        }
        trackingListeners.notifyAll(ScreenCallback(this, LifecycleItem(LifecycleItem.LifecycleEvent.START)))
        if (mapContent != null) mapContent!!.onShow()
    }

    override fun onStop() {
        super.onStop()
        mapModules.forEach { it.stopObserving() }
        trackingListeners.notifyAll(ScreenCallback(this, LifecycleItem(LifecycleItem.LifecycleEvent.STOP)))
        if (mapContent != null) mapContent!!.onHide()
    }

    /**
     * The chosen location comes back through SelectionListener with LOCATION_FOR_MAP_REQUEST as
     * request code.
     */
    fun showLocationSearch() {
        val builder = LocationSearchFragment.LocationSearchBuilder(
            requireContext(), navigator.getTopScreen(true), SelectionListener(
                navigator
            )
        )
        builder.config.requestCode = LOCATION_FOR_MAP_REQUEST
        val searchScreen = builder.build()
        navigator.navigateTo(searchScreen, null, 7)
    }

    open fun showNotification(messageRes: Int) {
        loadingIndicatorManager.showHint(TalnolorDataTypes.MapHintType.NOTIFICATION, messageRes)
    }

    /**
     * Does nothing outside list mode; otherwise picks the first non-list mode in configuration
     * order.
     */
    open fun selectNonListMode() {
        if (!mapController.currentMapMode.systemModeList) return
        for (mode in mapConfiguration.mapModes) {
            if (!mode.systemModeList) {
                mapController.setMapMode(mode)
                break
            }
        }
    }

    /**
     * Indoor map data is cleared whatever the layer. Once no map lines remain, the live map filter
     * is reset, and route layers also clear the footwalk.
     */
    open fun removeMapData(layer: MarkerLayer?) {
        mapComponent.removeMapData(layer)
        if (indoorLevelManager != null) indoorLevelManager!!.mapData = null
        if (mapComponent.numMapLines == 0) {
            mapModeManager.applyFilter(null, null, null)
        }
        if (layer is RouteLayer) {
            selectionManager.updateFootwalk(null)
        }
    }

    open fun updateSettingsVisibility() {
        val action = settingsAction ?: return
        action.setVisible(mapConfiguration.isSettingsScreenEnabled)
    }

    /**
     * Kept by name; it changes only the top padding and reuses the other stored values.
     */
    @Keep
    open fun setMapPaddingTop(top: Int) {
        setMapPadding(paddingLeft, top, paddingRight, paddingBottom)
    }

    /**
     * Checks map, then satellite, then list; any other mode is tracked by its lowercased id, but
     * only when it differs from the tile layer in mapState.
     */
    fun trackMapModeDisplayed(mode: MapMode) {
        if (!::mapController.isInitialized || !onScreen) return
        if (mode.systemModeMap != null && mode.systemModeMap) Webbug.trackEvent(
            "mobilitymap-displayed",
            Webbug.KeyValue("type", "native-map")
        ) else if (mode.systemModeSatellite != null && mode.systemModeSatellite) Webbug.trackEvent(
            "mobilitymap-displayed",
            Webbug.KeyValue("type", "native-satellite")
        ) else if (mode.systemModeList != null && mode.systemModeList) Webbug.trackEvent(
            "mobilitymap-displayed",
            Webbug.KeyValue("type", "list")
        ) else {
            val layer = mapState.tileLayerManager
            if (layer == null || layer.id != mode.id) Webbug.trackEvent(
                "mobilitymap-displayed",
                Webbug.KeyValue("type", mode.id.lowercase(Locale.ROOT))
            )
        }
    }

    /**
     * Issues a request only when a bounding box was found.
     */
    open fun zoomToInitialBox() {
        val options = MapOptions()
        applyInitialBoundingBox(options)
        if (options.points != null) {
            applyMapRequest(options)
        }
    }

    /**
     * No null check is needed here because applyMapRequest returns on null points.
     */
    open fun zoomToInitialBoxAnimated() {
        val options = MapOptions()
        options.isAnimated = true
        applyInitialBoundingBox(options)
        applyMapRequest(options)
    }

    /**
     * zooms the map to fit all markers and lines of a MarkerLayer
     */
    open fun zoomToMapData(layer: MarkerLayer?) {
        zoomToMapDataWithItem(layer, false, null)
    }

    /**
     * Collects every polyline point and marker position of the layer, which must not be null. Zoom
     * is 14.5, animation goes through isEnabled, and itemId is passed as tileSize.
     */
    open fun zoomToMapDataWithItem(layer: MarkerLayer?, animate: Boolean, itemId: Int?) {
        val points = LinkedList<GeoPoint>()
        for (overlay in layer!!.layers) {
            if (overlay is MapPolyline) {
                points.addAll(overlay.points.points)
            }
        }
        for (marker in layer.copyMarkers()) {
            points.add(marker.location.point)
        }
        val options = MapOptions()
        options.setZoom(14.5f)
        options.isEnabled = animate
        options.points = points.toTypedArray()
        options.tileSize = itemId
        applyMapRequest(options)
    }

    open fun addMapDataForItem(item: Connection?): MarkerLayer {
        return createMapDataForItem(item, null)
    }

    /**
     * Empty or null points do nothing. Several points are always applied; a single point is
     * applied only inside maxBoundingBox, otherwise a "position outside" notification is shown.
     * Application is posted to the main looper.
     */
    open fun applyMapRequest(options: MapOptions) {
        val points = options.points
        if (points == null || points.isEmpty()) {
            return
        }
        if (points.size > 1 || isPointInRect(points[0], mapComponent.maxBoundingBox)) {
            Handler(Looper.getMainLooper()).post { applyMapCommand(options) }
        } else if (options.points.size == 1) {
            showNotification(R.string.haf_map_notification_position_outside)
        }
    }

    /**
     * Route overlay for a connection; the leg picks the zoom behaviour, and the layer also becomes
     * the indoor map data and live map filter.
     */
    open fun createMapDataForItem(item: Connection?, leg: Leg?): MarkerLayer {
        val ctx = context
        val callback = createFlyoutContent(leg)
        val layer: MarkerLayer = RouteMarkerOverlay(ctx, item, callback)
        layer.init()
        mapComponent.addMapData(layer)
        if (indoorLevelManager != null) indoorLevelManager!!.mapData = layer
        mapModeManager.applyFilter(item, null, layer)
        return layer
    }

    /**
     * Handles this screen's layer callbacks first, then forwards each to the optional listener.
     */
    inner class MapCallbackHandler(@JvmField var leg: Leg?) : MapComponentCallbacks {
        @JvmField
        var listener: MapComponentCallbacks? = null

        /**
         * Background work is routed through the hint manager so it shows up as a background-task
         * hint.
         */
        override fun schedule(type: Int, ui: Runnable) {
            loadingIndicatorManager.postBackgroundTask(type, ui)
            if (listener != null) listener!!.schedule(type, ui)
        }

        /**
         * A route overlay with a TransportSection leg zooms, animated, to that section's stations
         * using the layer's center offset; anything else zooms to the whole layer.
         */
        override fun onAttached(layer: MarkerLayer?) {
            val section = leg
            if (layer is RouteMarkerOverlay && section is TransportSection) {
                zoomToMapDataWithItem(
                    HciUtils.createStationOverlay(context, section, null),
                    true,
                    layer.getCenterOffset(section)
                )
            } else {
                zoomToMapDataWithItem(layer, true, null)
            }
            if (listener != null) listener!!.onAttached(layer)
        }

        override fun onDetached(layer: MarkerLayer?) {
            // On detach the layer is removed and added again if the map still holds it and the
            // fragment is added, so it stays on the map; this runs on the main looper.
            Handler(Looper.getMainLooper()).post {
                if (isAdded && mapComponent.hasMapData(layer)) {
                    mapComponent.removeMapData(layer)
                    mapComponent.addMapData(layer)
                }
                val callbacks = listener
                if (callbacks != null) callbacks.onDetached(layer)
            }
        }
    }

    /**
     * Resolves a point to a location off the main thread, then updates the selection and flyout on
     * the main looper.
     */
    inner class LocationLookupThread @JvmOverloads constructor(
        @JvmField var point: GeoPoint?,
        @JvmField var markSelected: Boolean = false,
        @JvmField var reuseSelection: Boolean = false
    ) :
        Thread() {

        @JvmField
        var location: Location? = null

        override fun run() {
            super.run()
            // The resolve call blocks this worker thread; the result is read by the posted block.
            location = LocationResolver(context).resolve(point, 4)
            Handler(Looper.getMainLooper()).post {
                var marker: InfoBoxHost? = null
                // reuseSelection only reuses an existing start marker. markSelected toggles: it
                // creates a selected start marker if none exists, else clears it. The default case
                // shows the location.
                if (reuseSelection) {
                    if (selectionManager.startMarker != null) {
                        marker = selectionManager.startMarker
                    }
                } else if (markSelected) {
                    if (selectionManager.startMarker == null) {
                        selectionManager.startMarker = selectionManager.showLocation(location)
                        selectionManager.startMarker!!.setSelected(true)
                    } else {
                        selectionManager.startMarker = selectionManager.showLocation(null)
                    }
                    marker = selectionManager.startMarker
                } else {
                    marker = selectionManager.showLocation(location)
                }
                setSelectionPoint(null)
                // With a marker, the flyout type follows the info window setting; without one, the
                // default flyout is shown.
                if (marker != null) {
                    if (mapComponent.isInfoWindowEnabled) {
                        showFlyout(
                            SimpleLocationFlyout(
                                talnolorContext,
                                location,
                                this@BasicMapScreen,
                                mapPaddingBottom
                            ), true)
                    } else {
                        showFlyout(
                            MobilityMapLocationFlyout(
                                talnolorContext,
                                location,
                                this@BasicMapScreen,
                                mapItems
                            ), true)
                    }
                } else {
                    showFlyout(null, true)
                }
            }
        }
    }

    inner class MapEventHandler : MapEventListener {
        override fun onItemAdded(item: LocationItem) {
            mapListeners.notifyAll { it.onItemAdded(item) }
        }

        /**
         * A tap on the location that is already the footwalk target, compared by identity, is
         * ignored.
         */
        override fun onLocationMarkerClicked(item: LocationItem) {
            val current = selectionManager.footwalkLocation
            if (current != null && current === item.location) return
            // Maps the numeric location type to a tracking label; any value outside 1 to 4 is
            // reported as "unknown".
            val type = when (item.location.type) {
                1 -> "station"
                2 -> "address"
                3 -> "poi"
                4 -> "coordinate"
                else -> "unknown"
            }
            val subType = item.location.iconName
            val mask = item.location.productMask
            // POIs and stations also report their icon name or product mask, so a station with
            // mask 8 is tracked as "station-8".
            when (type) {
                "address" -> {
                    Webbug.trackEvent("map-location-selected-legacy", Webbug.KeyValue("type", type))
                    Webbug.trackEvent("map-location-selected", Webbug.KeyValue("type", type))
                }
                "poi" -> {
                    Webbug.trackEvent(
                        "map-location-selected-legacy",
                        Webbug.KeyValue("type", type),
                        Webbug.KeyValue("category", subType)
                    )
                    Webbug.trackEvent(
                        "map-location-selected",
                        Webbug.KeyValue("type", "poi-$subType")
                    )
                }
                "station" -> {
                    Webbug.trackEvent(
                        "map-location-selected-legacy",
                        Webbug.KeyValue("type", type),
                        Webbug.KeyValue("product-mask", mask.toString())
                    )
                    Webbug.trackEvent(
                        "map-location-selected",
                        Webbug.KeyValue("type", "station-$mask")
                    )
                }
                else -> {
                    Webbug.trackEvent("map-location-selected-legacy", Webbug.KeyValue("type", type))
                    Webbug.trackEvent("map-location-selected", Webbug.KeyValue("type", type))
                }
            }
            selectionManager.showLocation(item.location)
            selectionManager.updateFootwalk(null)
            mapListeners.notifyAll { it.onLocationMarkerClicked(item) }
            if (mapComponent.isInfoWindowEnabled) {
                showFlyout(
                    SimpleLocationFlyout(
                        talnolorContext,
                        item.location,
                        this@BasicMapScreen,
                        mapPaddingBottom
                    ), true)
            } else {
                val provider = MobilityMapLocationFlyout(talnolorContext, item.location, this@BasicMapScreen, mapItems)
                showFlyout(provider, true)
            }
        }

        /**
         * Forwarded only when there is no flyout, it is closed, it has no provider or its provider
         * lets map clicks through.
         */
        override fun onItemSelected(item: PointItem) {
            mapListeners.notifyAll { listener ->
                val currentFlyout = flyout
                if (currentFlyout == null || currentFlyout.state == Flyout.FlyoutState.CLOSED ||
                    flyout!!.activeProvider == null || flyout!!.activeProvider!!.isMapClickable()
                ) {
                    listener.onItemSelected(item)
                }
            }
        }

        /**
         * Re-shows the current selection so it survives the map being cleared.
         */
        override fun onCleared() {
            selectionManager.showLocation(selectionManager.currentLocation)
        }

        override fun onOwnLocationClicked(marker: InfoBoxHost?, item: PointItem) {
            LocationLookupThread(item.point, markSelected = true, reuseSelection = true).start()
        }

        override fun onVehicleMarkerClicked(item: StopItem) {
            mapListeners.notifyAll { it.onVehicleMarkerClicked(item) }
        }

        override fun onItemUpdated(item: PointItem) {
            // Taps are handled only when isLongClickEnabled is set in the map configuration.
            if (!mapConfiguration.isLongClickEnabled) return
            Webbug.trackEvent(
                "map-location-selected",
                Webbug.KeyValue("type", "coordinate")
            )
            // A tap clears an existing selection; otherwise it resolves the tapped point.
            if (selectionManager.hasCurrentLocation()) {
                setSelectedLocation(null)
                showFlyout(null, true)
            } else {
                LocationLookupThread(item.point).start()
            }
            mapListeners.notifyAll { it.onItemUpdated(item) }
        }

        /**
         * First pulls the camera back toward the allowed area, then publishes the zoom and
         * forwards the event.
         */
        override fun onMapViewChanged(item: AreaItem) {
            zoomToPoints(this@BasicMapScreen, item.points, item.zoom)
            zoomLiveData.postValue(item.zoom)
            mapListeners.notifyAll { it.onMapViewChanged(item) }
        }

        override fun onCameraIdle() {
            mapListeners.notifyAll { it.onCameraIdle() }
        }

    }

    /**
     * Used for locations picked in location search. Device fixes are resolved to a location, and
     * the result ends in handlePoint.
     */
    inner class LocationSearchListener(
        @JvmField var location: Location,
        @JvmField val navigator: Navigator
    ) : LocationProvider.LocationCallback, ResolveCallback {

        override fun onResolved(location: Location) {
            this.location = location
            handlePoint(location.point)
        }

        /**
         * A null sample means no fix and leads to the "GPS not found" notification. A fix is
         * written into the location and then reverse-resolved with its type.
         */
        override fun onLocation(sample: LocationSample?) {
            if (sample != null) {
                val point = GeoPoint(sample.latitudeE6, sample.longitudeE6)
                this.location.setX(sample.longitudeE6)
                this.location.setY(sample.latitudeE6)
                LocationResolver(requireContext()).resolve(point, this.location.type, this)
            } else {
                handlePoint(null)
            }
        }

        /**
         * Inside maxBoundingBox, the current mode is reapplied and the location selected 350 ms
         * later. Otherwise a notification explains why. In every case it navigates back to the top
         * screen on tablets, or to this screen.
         */
        fun handlePoint(point: GeoPoint?) {
            runOnMain(this@BasicMapScreen) {
                if (isPointInRect(point, mapComponent.maxBoundingBox)) {
                    val controller = mapController
                    if (controller != null) {
                        controller.setMapMode(controller.currentMapMode)
                    }
                    mapContent!!.postDelayed({ selectLocation(location, true) }, 350L)
                } else if (point == null) {
                    showNotification(R.string.haf_gps_not_found)
                } else {
                    showNotification(R.string.haf_map_notification_position_outside)
                }
                if (navigator.getTopScreen(true) != null && isTablet)
                    navigator.navigateTo(navigator.getTopScreen(true), null, 9)
                else
                    navigator.navigateTo(this@BasicMapScreen, null, 9)
            }
        }
    }

    /**
     * Swaps the map fragment for a list fragment and back, remembering the flyout state across the
     * switch.
     */
    inner class ListModeSwitcher {
        @JvmField
        var previousState: Flyout.FlyoutState? = null
        @JvmField
        var previousProvider: MapFlyoutProvider? = null

        /**
         * The list is padded by the content's bottom overlay height; the flyout state and provider
         * are saved before the flyout is closed.
         */
        fun switchToList() {
            if (listScreen == null) listScreen = MapListFragment(
                context, this@BasicMapScreen, mapController
            )
            val list = listScreen!!
            list.center = mapComponent.center
            list.listPaddingBottom = mapContent!!.bottomOverlayHeight
            val listView = list.listView
            if (listView != null) listView.setPadding(0, 0, 0, list.listPaddingBottom)
            if (flyout != null) {
                previousState = flyout!!.state
                previousProvider = flyout!!.activeProvider
            }
            closeFlyout()
            showFragment(this@BasicMapScreen, listScreen)
            if (mapContent != null) mapContent!!.setMode("LIST")
            if (locationAction != null) locationAction!!.setVisible(!isSystemModeList)
        }

        /**
         * A saved flyout is reopened only if it was not closed; the saved values are cleared
         * either way.
         */
        fun switchToMap() {
            listScreen = null
            if (flyout != null && previousProvider != null && previousState != null && previousState != Flyout.FlyoutState.CLOSED) flyout!!.show(
                previousProvider,
                previousState, true
            )
            previousState = null
            previousProvider = null
            showFragment(this@BasicMapScreen, mapComponent.mapFragment)
            if (mapContent != null) mapContent!!.setMode("MAP")
            if (locationAction != null) locationAction!!.setVisible(!isSystemModeList)
        }
    }

    /**
     * Hiding a flyout clears the selection and falls back to the default flyout when one exists.
     */
    inner class FlyoutCloseListener : Flyout.FlyoutListenerAdapter() {
        override fun onHidden() {
            setSelectedLocation(null)
            if (defaultFlyout != null) showDefaultFlyout(null)
        }
    }

    inner class SelectionListener(
        @JvmField val navigator: Navigator
    ) :
        HomeSelectListener {

        /**
         * Only results with LOCATION_FOR_MAP_REQUEST and a location are handled. Type 98 first
         * requests the device location; other types go straight to handlePoint with their point.
         */
        override fun onLocationSelected(location: Location?, requestCode: Int) {
            if (requestCode == LOCATION_FOR_MAP_REQUEST && location != null) {
                val point = location.point
                val searchListener = LocationSearchListener(location, navigator)
                if (location.type == 98) {
                    getLocationService(requireContext()).requestLocation(searchListener).run()
                } else {
                    searchListener.handlePoint(point)
                }
            }
        }
    }

    inner class FlyoutStateListener : Flyout.FlyoutListenerAdapter() {
        @JvmField
        var shouldAdjust = false

        /**
         * Each provider attachment allows one adjustment in onSlide.
         */
        override fun onProviderAttached(flyout: Flyout, provider: MapFlyoutProvider) {
            // the train flyout doesn't need the location centered on the marker
            shouldAdjust = provider !is TrainFlyout
        }

        override fun onSlide(flyout: Flyout, state: Flyout.FlyoutState, offset: Int) {
            if (!shouldAdjust) return
            // don't adjust until dragging is done
            if (state == Flyout.FlyoutState.DRAGGING) return

            // only adjust once per flyout
            shouldAdjust = false

            // adjust view when collapsed, to ensure location is visible above flyout
            if (state == Flyout.FlyoutState.COLLAPSED) {
                val mapView = rootView!!.findViewById<View>(R.id.frag_map_container)
                val location = selectionManager.currentLocation
                val point: Point? = location?.let { mapComponent.toPixels(it.point, null) }

                if (mapView != null && point != null) {
                    val globalRect = Rect()
                    mapView.getGlobalVisibleRect(globalRect)
                    val markerPadding = resources.getDimensionPixelSize(R.dimen.haf_flyout_move_location_to_center_margin)
                    // Example: marker at y 800, container top 100 and diameter 40 gives 920; with
                    // bottom 1200, offset 300 and margin 16 the limit is 884, so the map is
                    // recentred on the marker.
                    val markerCenterY = point.y + globalRect.top + selectionManager.markerDiameter / 2
                    // check if the marker is hidden behind the flyout
                    if (markerCenterY > globalRect.bottom - offset - markerPadding) {
                        val options = MapOptions()
                        options.points = arrayOf(location!!.point)
                        options.setZoom(mapZoom)
                        options.setEnabled(true)
                        applyMapRequest(options)
                    }
                }
            }
        }
    }

    /**
     * Static helpers take the screen explicitly.
     */
    companion object {
        /**
         * Request code that links the location search result to SelectionListener.
         */
        const val LOCATION_FOR_MAP_REQUEST = 290882

        /**
         * Does nothing unless the screen is added; the replacement is committed and executed at
         * once, so the container holds the new fragment on return.
         */
        @JvmStatic
        fun showFragment(screen: BasicMapScreen, fragment: Fragment?) {
            if (screen.isAdded) {
                val fm = screen.childFragmentManager
                val transaction = fm.beginTransaction()
                transaction.replace(R.id.frag_map_container, fragment!!)
                transaction.commit()
                fm.executePendingTransactions()
            }
        }

        /**
         * The screen argument is not used; the runnable goes to the app's main-thread helper.
         */
        @JvmStatic
        fun runOnMain(screen: BasicMapScreen, runnable: Runnable?) {
            AppUtils.runOnMainThread(runnable)
        }

        /**
         * Treats the first two points as corners of the visible area. If both spans are over twice
         * the allowed box, it either centres on the box at zoom plus one (OSM style) or fits the
         * box. If the area lies fully outside the box, it moves the centre inside. Any action
         * triggers a notification.
         */
        @JvmStatic
        fun zoomToPoints(screen: BasicMapScreen, points: Array<GeoPoint>?, zoom: Float) {
            points?.let {
                if (points.size > 1) {
                    val maximumBox = screen.mapComponent.maxBoundingBox
                    if (maximumBox != null) {
                        var actionTaken = true
                        val lat1 = maximumBox.minLatitudeE6
                        val lat2 = maximumBox.maxLatitudeE6
                        val lon1 = maximumBox.minLongitudeE6
                        val lon2 = maximumBox.maxLongitudeE6
                        val diffLon = lon2 - lon1
                        val eLat1 = Math.min(points[0].latitudeE6, points[1].latitudeE6)
                        val eLat2 = Math.max(points[0].latitudeE6, points[1].latitudeE6)
                        val eLon1 = Math.min(points[0].longitudeE6, points[1].longitudeE6)
                        val eLon2 = Math.max(points[0].longitudeE6, points[1].longitudeE6)
                        val eDiffLat = eLat2 - eLat1
                        val eDiffLon = eLon2 - eLon1
                        // Integer halves are compared with the box spans, so the visible area must
                        // be more than twice as large in both directions.
                        if (eDiffLat / 2 > lat2 - lat1 && eDiffLon / 2 > diffLon) {
                            if ("OSM" == AppConfig.instance.preferences.getString("MAP_STYLE", "GOOGLE")) {
                                val options = MapOptions()
                                options.points = arrayOf(GeoPoint((lat2 + lat1) / 2, (lon2 + lon1) / 2))
                                options.setZoom(zoom + 1.0f)
                                screen.applyMapRequest(options)
                            } else {
                                val options = MapOptions()
                                options.points = arrayOf(GeoPoint(lat1, lon1), GeoPoint(lat2, lon2))
                                screen.applyMapRequest(options)
                            }
                        } else if (eLat2 < lat1 || eLat1 > lat2 || eLon2 < lon1 || eLon1 > lon2) {
                            val centerLat = eLat1 + eDiffLat / 2
                            val centerLon = eDiffLon / 2 + eLon1
                            // A centre outside the box is moved a tenth of the visible span inside
                            // the edge, e.g. box latitudes 0 to 1000 with view 5000 to 5400 give
                            // centre 5200, moved to 1000 minus 40, which is 960.
                            var lat: Int = if (centerLat < lat1) eDiffLat / 10 + lat1 else centerLat
                            if (centerLat > lat2) lat = lat2 - eDiffLat / 10
                            var lon: Int = if (centerLon < lon1) eDiffLon / 10 + lon1 else centerLon
                            if (centerLon > lon2) lon = lon2 - eDiffLon / 10
                            // The zoom is applied directly without animation, bypassing
                            // applyMapRequest's bounds check.
                            if (centerLat != lat || centerLon != lon) {
                                val component = screen.mapComponent
                                val options = MapOptions()
                                options.points = arrayOf(GeoPoint(lat, lon))
                                options.defaultZoom = zoom
                                options.setEnabled(false)
                                component.zoom(options)
                            } else {
                                actionTaken = false
                            }
                        } else {
                            actionTaken = false
                        }
                        if (actionTaken) {
                            screen.showNotification(R.string.haf_map_reset_to_area)
                        }
                    }
                }
            }
        }
    }
}
