package app.map.flyout

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import app.common.ProductIcon
import app.common.setVisibleOrGone
import app.core.ConfigBase
import app.map.api.MapOptions
import app.map.overlay2.MarkerLayer
import app.map.overlay3.AreaItem
import app.push.subscription.Connection
import app.push.subscription.MasterConnection
import app.push.subscription.TransportSection
import app.util.getPointsForZoomInMap
import app.util.lazyValue
import map.listener.EmptyMapEventListener
import map.listener.MapEventListener
import de.talnolor.common.R
import de.talnolor.data.GeoPoint
import de.talnolor.data.TalnolorDataTypes.FlyoutType
import de.talnolor.maps.screen.BasicMapScreen
import de.talnolor.maps.utils.FollowCurrentPositionHandler
import de.talnolor.tracking.Webbug
import de.talnolor.ui.view.ConnectionTravelInfoView
import de.talnolor.ui.view.CustomListView
import kotlin.math.abs

/**
 * Displays a list with walk sections.
 *
 * @param context The context.
 */
@SuppressLint("InflateParams")
class WalkDirectionsFlyout(
    context: Context,
    originalConnection: Connection?,
    val ivConSection: TransportSection,
    val mapScreen: BasicMapScreen,
    val routeData: MarkerLayer?,
    val clearRouteOnStop: Boolean
) : MapFlyoutProvider(context) {

    /**
     * Flag to determine whether we have registered [mapListener].
     */
    var registered = false

    /**
     * Flag which is set when the route was hidden when the flyout was closed.
     */
    var routeHidden = false

    /**
     * View to show "auto zoom"-button.
     */
    @JvmField var recenterButton: Button? = null

    /**
     * Last zoom value used to trigger "auto zoom"-button.
     */
    @JvmField var lastZoom = 0f

    /**
     * Last center value used to trigger "auto zoom"-button.
     */
    @JvmField var lastCenter: GeoPoint? = null

    /**
     * Lazy variable to store all points required to show the route in full.
     * The points are shown in the map view above the related [R.id.frag_map_container] view.
     * If that ui element is not available, we fall back to the
     * displays height.
     */
    val pointsLazy: Lazy<Array<GeoPoint>> = lazyValue {
        // Padding is the header height as a fraction of the map container, doubled. For example, a
        // 150 px header over a 1000 px container gives 0.3. When the map screen has no view or
        // container yet, the display height is the divisor.
        val pad =
            2f * headerView.measuredHeight / (mapScreen.view?.findViewById<View>(R.id.frag_map_container)?.measuredHeight
                ?: (context.resources.displayMetrics.heightPixels))
        ivConSection.getPointsForZoomInMap(
            top = pad
        )
    }

    /**
     * Handles the "Follow me" mode.
     */
    val followHandler = FollowCurrentPositionHandler(mapScreen, context, routeData,
        { showFullRoute() }
    ) { isActive ->
        headerView.findViewById<View>(R.id.walk_directions_follow_mode_start_button)?.let {
            // The start and stop buttons are always toggled opposite to each other, so exactly one
            // follow-mode button is visible.
            it.setVisibleOrGone(!isActive)
        }

        headerView.findViewById<View>(R.id.walk_directions_follow_mode_stop_button)?.let {
            it.setVisibleOrGone(isActive)
        }
    }

    /**
     * Fades the recenter button in when the map was moved or zoomed away from the route, and out otherwise.
     */
    val mapListener: MapEventListener = object : EmptyMapEventListener() {
        // Compares the new map state with the state stored for the shown route. Any zoom change,
        // or a center shift of more than 50 E6 units on either axis, counts as moved away.
        override fun onMapViewChanged(event: AreaItem) {
            val zoom = event.zoom
            val center = event.center
            // Until a reference center has been stored, map events never fade the button.
            val lastCenter = lastCenter ?: return
            val distance = 50 // six meters, just to make sure the recenter-button get's shown.
            // also: calculating the meters correctly is hard, because e.g. in Hamburg one degree of longitude
            // is smaller than one degree of latitude.
            val changed =
                !(zoom == lastZoom && abs(center.latitudeE6 - lastCenter.latitudeE6) <= distance && abs(
                    center.longitudeE6 - lastCenter.longitudeE6
                ) <= distance)

            // There is no button before getOverlayViews has run, and then nothing is animated.
            recenterButton?.animate()
                ?.alpha(if (changed) 1f else 0f)
                ?.setListener(FadeAnimatorListener(this@WalkDirectionsFlyout, changed))?.start()
        }
    }

    /**
     * Lazily holds the header view, as it should not be instantiated before
     * we have to show the view.
     */
    val headerLazy: Lazy<View> = lazyValue {
        val v: View =
            LayoutInflater.from(context).inflate(de.talnolor.android.R.layout.haf_flyout_walk_directions_header, null)
        v.findViewById<ImageView?>(R.id.image_product_icon)?.setImageResource(
            ProductIcon(context, ivConSection).drawableId
        )
        v.findViewById<TextView?>(R.id.text_line_name)?.text =
            context.getString(R.string.haf_quick_walk_destination, ivConSection.arrivalStop?.location?.name)
        v.findViewById<ConnectionTravelInfoView?>(R.id.connection_travel_infos)?.run {
            // A connection with more than one section is replaced by one built only from the walk
            // section, so the travel info covers just this walk.
            val con = if (originalConnection == null || originalConnection.sectionCount > 1) null else originalConnection
            setConnection(con ?: MasterConnection(ivConSection))
            updateInfo(null, false)
        }
        val sensorManager =
            context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        // Without a SensorManager, no click listeners are attached and the buttons keep their
        // layout default visibility.
        sensorManager?.let {
            // Follow mode is offered only when both the accelerometer and the magnetic sensor
            // exist and the config flag, which defaults to true, is set.
            val enabledFeature = (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
                    && sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null
                    && ConfigBase.instance
                .getBoolean("QUICK_WALK_FOLLOW_MODE_ENABLED", true))

            val buttonsLayout = v.findViewById<View?>(R.id.walk_directions_follow_mode_buttons_layout)
            buttonsLayout?.setVisibleOrGone(enabledFeature)
            buttonsLayout!!.findViewById<View?>(R.id.walk_directions_follow_mode_start_button)
                ?.setOnClickListener(FollowEnableClickListener(this@WalkDirectionsFlyout, v))
            buttonsLayout.findViewById<View?>(R.id.walk_directions_follow_mode_stop_button)
                ?.setOnClickListener(FollowDisableClickListener(buttonsLayout, this@WalkDirectionsFlyout, v))
        }
        v
    }


    /**
     * Holds the content view.
     */
    val contentLazy: Lazy<View> = lazyValue {
        with(LayoutInflater.from(context).inflate(de.talnolor.android.R.layout.haf_flyout_walk_directions_content, null)) {
            findViewById<CustomListView?>(R.id.list_walk_directions)?.run {
                adapter = WalkSectionAdapter(ivConSection, context)
                onItemClickListener = QuickWalkListener(this, this@WalkDirectionsFlyout)
            }
            this
        }
    }

    /**
     * Shows the full route and adjusts follow mode accordingly.
     */
    private fun showFullRoute() {
        val options = MapOptions()
        options.setEnabled(true)
        // Each request gets its own copy, so the cached points stay as computed.
        options.points = pointsLazy.value.copyOf()
        options.mapStyle = FlyoutStateListener(this)
        mapScreen.applyMapRequest(options)
    }

    public override fun isCloseable(): Boolean {
        return false
    }

    override fun getExpandedView(): View? {
        return contentLazy.value
    }

    override fun getFragment(): Fragment? {
        return null
    }

    override fun getFlyoutType(): FlyoutType {
        return FlyoutType.LIST
    }

    override fun getBottomView(): View? {
        return null
    }

    override fun getHeaderView(): View {
        return headerLazy.value
    }

    public override fun hasContent(): Boolean {
        return true
    }

    override fun onLifecycleChanged(owner: LifecycleOwner) {
        // Repeated lifecycle callbacks register the listener only once until onClosed resets the
        // flag.
        if (!registered) {
            mapScreen.mapListeners.add(mapListener)
            registered = true
            // first register the listener and _then_ zoom to full extend.
            // Otherwise the recenter button may be shown for the flyout-opening
            headerView.post { showFullRoute() }

            // Restores the route that onClosed removed when clearRouteOnStop is set.
            if (routeHidden) {
                mapScreen.addMapData(routeData)
            }
        }
    }

    override fun onClosed(isStateRestore: Boolean) {
        super.onClosed(isStateRestore)
        recenterButton?.visibility = View.GONE
        if (registered) {
            mapScreen.removeMapListener(mapListener)

            // Removing the route is remembered in routeHidden so that reopening adds it back.
            if (clearRouteOnStop && routeData != null) {
                mapScreen.removeMapData(routeData)
                routeHidden = true
            }
            registered = false
        }
        // Follow mode is stopped on every close, even if the listener was never registered.
        followHandler.stopFollowing()
    }

    override fun getOverlayViews(root: RelativeLayout): MutableIterable<View> {
        val button = (LayoutInflater.from(context)
            .inflate(de.talnolor.android.R.layout.haf_flyout_walk_directions_recenter_button, root, false) as Button)
            .apply {
                val icon = context.getDrawable(de.talnolor.android.R.drawable.haf_prod_walk)?.apply {
                    val size =
                        context.resources.getDimensionPixelSize(de.talnolor.common.R.dimen.haf_super)
                    // Compound drawables are drawn at their bounds, so they must be set before the
                    // icon is attached.
                    bounds = Rect(0, 0, size, size)
                }
                setCompoundDrawablesRelative(icon, null, null, null) // set the icon
                setOnClickListener {
                    Webbug.trackEvent("map-quickwalk-fullroute-pressed")
                    followHandler.stopFollowing()
                    // Clears the selection so the full-route request is not tied to a selected
                    // point.
                    mapScreen.setSelectionPoint(null)
                    showFullRoute()
                }
            }
        // Kept so mapListener can fade this button in and out.
        recenterButton = button
        return java.util.Collections.singletonList(button)
    }
}
