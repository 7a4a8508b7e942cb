/*
 * Builds every row view of the mobility map settings list up front, in its constructor, and serves
 * them by position. For each group it adds a header, then a checkbox for each layer item, then
 * traffic or view mode controls, then a spacer. Each layer checkbox is linked to a matching live
 * map product. Products left unlinked after all groups get their own rows at the end. Building a
 * row whose minimum zoom is out of reach sets hasZoomWarning. Toggling a row writes back to
 * MapSettings and LiveMapSettings through the tagged SettingsEntry.
 */
package app.map.network

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import android.widget.TextView
import app.common.AppUtils
import app.common.BitmapUtils
import app.common.ProductGroupHelper
import app.common.ProductIcon
import app.connection.details.ListAdapterBase
import app.map.overlay2.LiveMapSettings
import app.map.overlay2.MapSettings
import app.map.overlay2.ZoomHolder
import de.talnolor.android.R
import de.talnolor.maps.pojo.LiveMapProduct
import de.talnolor.maps.pojo.QuickSelectionGroup
import de.talnolor.maps.pojo.QuickSelectionItem
import de.talnolor.ui.view.ProductCheckBox
import de.talnolor.ui.view.TrafficSettingsControl
import java.util.LinkedList
import kotlin.math.roundToInt

@SuppressLint("InflateParams")
class MobilityMapSettingsAdapter(val context: Context, groups: List<QuickSelectionGroup>?, val settingsFilter: MapSettings?, val liveMapSettings: LiveMapSettings?, val displayParams: ZoomHolder?) : ListAdapterBase() {

    /**
     * Holds one prebuilt view per row, in display order. getView returns the view at that index,
     * so row positions follow insertion order.
     */
    val items: MutableList<View> = LinkedList()
    /**
     * This is a copy, so linked products can be removed here without changing
     * liveMapSettings.products. Whatever remains afterwards gets its own row at the end.
     */
    val products = liveMapSettings?.products?.toMutableList()
    var hasZoomWarning = false


    init {
        val resources = context.resources
        val packageName = context.applicationInfo.packageName

        val checkListener = ProductCheckListener()

        hasZoomWarning = false
        // A group flagged showOnlyInQuickFilter adds nothing, not even its spacer.
        groups?.forEach { group ->
            if (group.showOnlyInQuickFilter) {
                return@forEach
            }

            val groupHeader = LayoutInflater.from(context).inflate(R.layout.haf_view_mobilitymap_settings_group, null) as TextView
            // The header is looked up by resource name. When no string matches, the id is 0 and
            // the header is left out, but the group's items are still added.
            val groupTextId = group.nameKey?.let { resources.getIdentifier(it, "string", packageName) } ?: 0

            if (groupTextId != 0) {
                groupHeader.setText(groupTextId)
                items.add(groupHeader)
            }

            group.quickSelectionItem?.forEach { settingsItem ->
                val layer = settingsItem.layerRef
                if (layer != null) {
                    // With no mask, -1 is passed on as productBits, which skips the product group
                    // icon lookup because that needs a positive value. With no minimum zoom, -1
                    // never triggers the zoom marker when the zoom level is -1 or more.
                    val layerProductMask = layer.productMask ?: -1
                    val layerMinZoom = layer.minZoomlevel ?: -1
                    var linkedLiveMapProduct: LiveMapProduct? = null

                    if (layer.productMask != null) {
                        // Only the first product whose bits overlap the mask is linked. For
                        // example, prodBitsDecimal 6 and mask 4 give 4 > 0. A linked product is
                        // removed from products so it is not listed twice.
                        linkedLiveMapProduct = liveMapSettings?.products?.firstOrNull { (it.prodBitsDecimal and layerProductMask) > 0 }
                        linkedLiveMapProduct?.let { products?.remove(it) }
                    }

                    val entry = SettingsEntry(settingsItem, linkedLiveMapProduct)
                    // Layer rows take their checked state from the filter, not from the linked
                    // product's enabled flag.
                    val hasFilterItems = settingsFilter?.isItemEnabled(settingsItem) ?: false
                    items.add(createProductCheckBox(resources, entry, hasFilterItems, checkListener, layer.iconKey, layer.nameKey, layerProductMask, layerMinZoom, settingsFilter?.zoomLevel
                            ?: -1, layer.poiCategory))
                }
                val settingsRef = settingsItem.settingsRef
                // This is handled separately from layerRef, so one item can add both a layer row
                // and a control. Ids other than TRAFFIC and VIEW_MODE add nothing.
                if (settingsRef != null && settingsRef.id != null) {
                    when (settingsRef.id) {
                        "TRAFFIC" -> {
                            val trafficSituationIndicator =  TrafficSettingsControl(context)
                            if (settingsFilter != null) {
                                trafficSituationIndicator.setMode(settingsFilter.mode)
                            }
                            trafficSituationIndicator.setIcon(BitmapUtils.getDrawableByName(trafficSituationIndicator.context, settingsRef.iconKey))
                            trafficSituationIndicator.setOnTrafficSituationModeChanged(ZoomLevelListener(settingsFilter, settingsRef, resources))
                            trafficSituationIndicator.setElevation(AppUtils.dpToPx(trafficSituationIndicator.context, resources.getDimension(de.talnolor.common.R.dimen.haf_material_elevation_default)).toFloat())
                            trafficSituationIndicator.setBackgroundColor(resources.getColor(de.talnolor.common.R.color.haf_background_content, null))
                            items.add(trafficSituationIndicator)
                        }
                        "VIEW_MODE" -> {
                            val viewModeSwitch = LayoutInflater.from(context).inflate(R.layout.haf_view_mobilitymap_checkbox, null) as ProductCheckBox
                            viewModeSwitch.setTag(de.talnolor.common.R.id.tag_mobilitymap_settings_data, settingsItem)
                            viewModeSwitch.isChecked = settingsFilter?.isItemEnabled(settingsItem) ?: false
                            viewModeSwitch.setText(de.talnolor.common.R.string.haf_mobilitymap_view_mode)
                            viewModeSwitch.setProductIcon(R.drawable.haf_ic_plus)
                            viewModeSwitch.setOnCheckedChangeListener(checkListener)

                            items.add(viewModeSwitch)
                        }
                    }
                }
            }

            // Each shown group ends with a spacer as tall as the haf_large dimension.
            val space = Space(context)
            val spaceHeight = resources.getDimension(de.talnolor.common.R.dimen.haf_large).toInt()
            space.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spaceHeight)
            items.add(space)
        }

        // Leftover products, those linked to no layer, use their own enabled flag. They use the
        // current map zoom rounded to an int, or -1 when there are no display params.
        products?.forEach {
            val entry = SettingsEntry(null, it)
            items.add(createProductCheckBox(resources, entry, it.enabled, checkListener, it.iconKey, it.nameKey, it.prodBitsDecimal, it.minZoomlevel, displayParams?.zoom?.roundToInt()
                    ?: -1, null))
        }
    }

    override fun getCount() = items.size

    override fun getView(position: Int, parent: ViewGroup) = items[position]

    override fun getHeaderView(parent: ViewGroup): View? = null

    fun createProductCheckBox(resources: Resources, entry: SettingsEntry, checked: Boolean, checkListener: ProductCheckBox.OnCheckedChangeListener, iconKey: String?, nameKey: String, productBits: Int, minZoom: Int, zoomLevel: Int, poiCategory: List<String?>?): ProductCheckBox {
        // entry needs a higher zoom level than the current one
        val brokenByZoomlevel = (zoomLevel + 1) <= minZoom && minZoom <= 49

        // Entries whose minimum zoom is above the given level are flagged, but only for minZoom up
        // to 49. For example, zoom 10 with minZoom 12 gives 11 <= 12, so the label gets " *" and
        // hasZoomWarning is set. A minZoom of 50 is never flagged.
        if (brokenByZoomlevel) {
            hasZoomWarning = true
        }

        val checkBox = (LayoutInflater.from(context).inflate(R.layout.haf_view_mobilitymap_checkbox, null) as ProductCheckBox).apply {
            val productNameId = resources.getIdentifier(nameKey, "string", context.applicationInfo.packageName)
            // Without a matching string resource, the label keeps the text from the layout.
            if (productNameId > 0) {
                setText(resources.getString(productNameId) + if (brokenByZoomlevel) " *" else "")
            }

            // Icons are looked up in this order: the drawable named by iconKey, then the icon of
            // the first product group matched by productBits, then the drawable for the first POI
            // category with a default fallback. If every step yields 0, no icon is set.
            var productIconId = if (iconKey != null) context.resources.getIdentifier(iconKey, "drawable", context.packageName) else 0
            if (productIconId == 0 && productBits > 0) {
                val productGroupHelper = ProductGroupHelper(context, R.array.haf_prodgroups_default, productBits)
                if (!productGroupHelper.selectedIndices.isEmpty()) {
                    val icons = productGroupHelper.stringArrayFor(de.talnolor.common.R.array.haf_prodgroup_keys)
                    productIconId = ProductIcon(productGroupHelper.context, icons[0]).mapDrawableId
                }
            } else if (productIconId == 0 && poiCategory != null && poiCategory.isNotEmpty()) {
                productIconId = BitmapUtils.getDrawableResourceIdOrDefault(this@MobilityMapSettingsAdapter.context, "haf_map_loc_${poiCategory[0]}", R.drawable.haf_poi_default)
            }

            if (productIconId != 0) {
                setProductIcon(productIconId)
            }

            // The tag lets ProductCheckListener find the entry behind a toggled view.
            setTag(de.talnolor.common.R.id.tag_mobilitymap_settings_data, entry)
            // The checked state is set before the listener is attached, so the initial state
            // triggers no callback and no save.
            this.isChecked = checked

            setOnCheckedChangeListener(checkListener)
        }
        return checkBox
    }

    /**
     * filterItem is null for leftover product rows. product is null when a layer has no linked
     * product.
     */
    class SettingsEntry(val filterItem: QuickSelectionItem?, val product: LiveMapProduct?)

    inner class ProductCheckListener : ProductCheckBox.OnCheckedChangeListener {
        override fun onCheckedChanged(checkBox: View, isChecked: Boolean) {
            val tag = checkBox.getTag(de.talnolor.common.R.id.tag_mobilitymap_settings_data)

            // Views tagged with anything other than a SettingsEntry are ignored here.
            if (tag is SettingsEntry) {
                tag.filterItem?.let { settingsFilter?.setLayerEnabled(settingsFilter.getLayer(it), isChecked) }

                val product = tag.product
                // Only product changes are saved here. The layer change above goes to the filter
                // alone.
                if (product != null) {
                    product.enabled = isChecked
                    liveMapSettings?.saveSettings()
                }
            }
        }

    }
}
