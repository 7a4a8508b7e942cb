package app.map.flyout

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.connection.summary.SummaryViewModel
import de.talnolor.android.R
import de.talnolor.data.GeoPoint
import de.talnolor.data.Location
import de.talnolor.ui.view.LocationView

/**
 * A RecyclerView adapter for displaying [Location]s.
 */
internal class LocationListAdapter(
    private val context: Context,
    private val onItemClick: (Location) -> Unit
) : RecyclerView.Adapter<LocationListAdapter.LocationViewHolder>() {
    /**
     * The current [Location]s to show in the list.
     */
    var locations: List<Location> = emptyList()

    /**
     * The current geo point we should calculate the distance to.
     */
    @JvmField var currentPosition: GeoPoint? = null

    /**
     * Assigning locations or currentPosition does not refresh the list on its own; rows change
     * only when they are rebound.
     */
    override fun getItemCount() = locations.size

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        with(locations[position]) {
            // The click listener captures currentPosition at bind time, so a later position takes
            // effect only after a rebind.
            holder.locationView.setOnClickListener(LocationClickListener(holder, this, currentPosition))
            // Setting the geo point lets the row show the distance from the current position.
            holder.locationView.setViewModel(SummaryViewModel(holder.locationView.context, this).apply {
                geoPoint = currentPosition
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LayoutInflater.from(context).inflate(R.layout.haf_nearby_location_item, parent, false).let {
            // The layout root must be a LocationView, otherwise this cast throws.
            LocationViewHolder(it as LocationView, onItemClick)
        }

    /**
     * A ViewHolder for [Location]s to show in a list.
     */
    class LocationViewHolder(
        /**
         * The view to show a location in.
         */
        val locationView: LocationView,
        val onClick: (Location) -> Unit
    ) : RecyclerView.ViewHolder(locationView)
}
