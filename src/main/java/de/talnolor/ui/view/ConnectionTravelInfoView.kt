/*
 * A FlexboxLayout that shows a connection's travel summary (duration, eco, changes, price, extra
 * info, distance, ascent, descent) plus message icons. A config flag, read once at construction,
 * picks one of two layouts and their wrapping rules. setConnection builds a ConnectionSummary with
 * the tariff price formatted, and updateInfo later rebuilds it for the stored connection with a
 * caller-given price or none. Both paths end in bindViews, which pushes the summary's texts into
 * lazily found child views.
 */
package de.talnolor.ui.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import app.common.setTextOrHideDefault
import app.connection.details.StationBoardFooterData as IllustratedMessageIconAdapter
import app.connection.details.PartsHolder
import app.connection.details.ConnectionSummary as ResourceMessageIconAdapter
import app.connection.summary.ConnectionSummary
import app.core.AppConfig
import app.push.subscription.Connection
import app.util.formatPriceText
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import de.talnolor.android.R

class ConnectionTravelInfoView constructor(context: Context?, attrs: AttributeSet?) : FlexboxLayout(context, attrs) {
    private var connection: Connection? = null
    /**
     * Declared above init so it is already set when init picks the layout; later config changes do
     * not affect this view.
     */
    val illustrated = AppConfig.instance.getBoolean("ILLUSTRATE_CONNECTION_TRAVEL_INFOS", false)

    /**
     * Null until a connection is set, and reset to null when setConnection receives null.
     */
    var info: ConnectionSummary? = null
        private set

    init {
        // Passing this as root attaches the layout's children directly here, so the findViewById
        // lookups below find them.
        inflate(this.context, if (illustrated) R.layout.haf_view_connection_travel_infos_illustrated else R.layout.haf_view_connection_travel_infos, this)
        flexWrap = FlexWrap.WRAP
        if (illustrated) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The int focusable setter exists only from API 26, so older devices keep their
                // default focusability.
                focusable = View.NOT_FOCUSABLE
            }
        } else {
            // The plain layout stays on one flex line; in this mode setFixLinesCount only changes
            // the icons view's lines.
            maxLine = 1
        }
    }

    /**
     * Lazy so the lookup runs after init has inflated; a view missing from the chosen layout stays
     * null and is skipped when binding.
     */
    private val iconsView: TextViewWithIcons? by lazy { findViewById<TextViewWithIcons>(R.id.text_travel_info_summary) }
    private val titleView: TextView? by lazy { findViewById<TextView>(R.id.text_travel_info_duration) }
    private val firstInfoView: TextView? by lazy { findViewById<TextView>(R.id.text_travel_info_eco) }
    private val secondInfoView: TextView? by lazy { findViewById<TextView>(R.id.text_travel_info_changes) }
    private val thirdInfoView: TextView? by lazy { findViewById<TextView>(R.id.text_travel_info_price) }
    private val fourthInfoView: TextView? by lazy { findViewById<TextView>(R.id.text_travel_info_extra) }
    private val fifthInfoView: TextView? by lazy { findViewById<TextView>(R.id.text_travel_info_distance) }
    private val sixthInfoView: TextView? by lazy { findViewById<TextView>(R.id.text_travel_info_ascent) }
    private val seventhInfoView: TextView? by lazy { findViewById<TextView>(R.id.text_travel_info_descent) }
    private val messageListView: CustomListView? by lazy { findViewById<CustomListView>(R.id.list_travel_info_messages) }

    /**
     * Rebuilds the info with the given price and updates the views if a connection is set.
     */
    fun updateInfo(notFormattedToBeShownPrice: String?, shouldHidePriceFromUser: Boolean) {
        // Without a prior setConnection call this does nothing and info stays as it was.
        val connection = connection ?: return
        // Here the price string is used as given, unlike setConnection which formats it; hiding
        // passes null whatever string is given.
        info = ConnectionSummary(
            context.applicationContext,
            connection,
            if(shouldHidePriceFromUser) null else notFormattedToBeShownPrice
        )
        bindViews()
    }

    /**
     * Shows the texts of the current info in the views.
     */
    private fun bindViews() {
        iconsView?.setText(info?.summary)
        titleView?.text = info?.durationText
        firstInfoView?.setTextOrHideDefault(info?.ecoText)
        secondInfoView?.setTextOrHideDefault(info?.changesShortText)
        thirdInfoView?.setTextOrHideDefault(info?.priceText)
        fourthInfoView?.setTextOrHideDefault(info?.extraInfo)
        fifthInfoView?.setTextOrHideDefault(info?.distanceText)
        sixthInfoView?.setTextOrHideDefault(info?.ascentText)
        seventhInfoView?.setTextOrHideDefault(info?.descentText)
        // Becomes null when info is null.
        contentDescription = info?.description
    }

    /**
     * Sets the connection. Updates view.
     *
     * @param value The connection to be set.
     */
    fun setConnection(value: Connection?) {
        connection = value
        // The price is the tariff's totalPrice formatted, or null without a tariff; a null value
        // clears info, so every view is bound with null.
        info = value?.let {
            ConnectionSummary(context.applicationContext, it, it.tariff?.let { tariff ->
                formatPriceText(context.applicationContext, tariff.totalPrice)
            })
        }
        bindViews()
    }

    /**
     * These changes are never undone, so a later call cannot restore growing or multi-line
     * children.
     */
    fun setFixLinesCount(lines: Int) {
        if (illustrated) {
            maxLine = lines
            for (i in 0 until childCount) {
                val childView = getChildAt(i)
                // Throws ClassCastException if a child's params are not
                // FlexboxLayout.LayoutParams.
                val childViewParams = childView.layoutParams as FlexboxLayout.LayoutParams
                childViewParams.flexGrow = 0f
                if (childView is TextView) {
                    val textView = childView as TextView
                    textView.maxLines = 1
                    textView.ellipsize = null
                }
                // Reassigning the params triggers a new layout pass so the changed flexGrow takes
                // effect.
                childView.layoutParams = childViewParams
            }
        } else {
            iconsView?.maxLines = lines
        }
    }

    fun setMessageIconAdapters(
        messageIconAdapterIllustrated: IllustratedMessageIconAdapter<Connection>,
        messageIconAdapterNonIllustrated: PartsHolder<Connection>,
    ) {
        // Both adapters are applied whichever mode is active; a view missing from the inflated
        // layout simply ignores its adapter.
        messageListView?.adapter = messageIconAdapterIllustrated
        // The caller must pass a ResourceMessageIconAdapter here, otherwise the cast throws.
        iconsView?.setIconsByResIds((messageIconAdapterNonIllustrated as ResourceMessageIconAdapter<*>).iconIds)
    }
}
