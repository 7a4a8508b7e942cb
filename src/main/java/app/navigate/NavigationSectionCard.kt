/*
 * Builds the display data for one section of a connection in a navigation card. During
 * construction it finds the next ExtendedSection later in the connection and checks whether the
 * directly adjacent sections are a CHECKIN transport section before this one and a CHECKOUT one
 * after it. It derives icons, titles, flags and the index range the card covers from these
 * results. The header text and positions are then computed on request from those fields and the
 * current section.
 */
package app.navigate

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.lifecycle.LiveData
import app.common.ProductIcon
import app.common.TextLength
import app.push.subscription.Connection
import app.push.subscription.ExtendedSection
import app.push.subscription.Leg
import app.push.subscription.Leg as Section
import app.push.subscription.Stopover
import app.push.subscription.TransportSection
import app.util.formatDelay
import app.util.formatDistance
import app.util.getJourneyTitle
import de.talnolor.common.R
import de.talnolor.data.TalnolorDataTypes

class NavigationSectionCard(context: Context, connection: Connection, sectionIndex: Int, navigationProgress: LiveData<NavigationProgress>) : NavigateCardModel(context, connection, sectionIndex, navigationProgress) {
    @JvmField val cardType = lineStyleProvider.sortKey
    /**
     * This is the first ExtendedSection anywhere after this section, not only the adjacent one, or
     * null when none follows.
     */
    @JvmField val connectionSection: ExtendedSection?
    @JvmField val connectionIcon: Drawable?
    @JvmField val connection2: Leg?
    @JvmField val connectionLine: Stopover?

    val previousSection: TransportSection?
    @JvmField val previousIcon: Drawable?
    @JvmField val previousText: String?

    val nextSection: TransportSection?
    @JvmField val nextIcon: Drawable?
    @JvmField val nextText: String?

    @JvmField val hasPrevious: Boolean
    @JvmField val hasNext: Boolean
    /**
     * True only when a later ExtendedSection exists and neither neighbour is a check-in or
     * check-out section.
     */
    @JvmField val isStandalone: Boolean
    val previousIndex: Int
    val nextIndex: Int

    /**
     * Walk or transfer sections get the walk header; other sections that are neither first nor
     * last get the change header; the first and last get the journey title. For example, with five
     * sections a non-walk section at index 2 gets the change header, while one at index 0 or 4
     * gets the journey title. Because isWalkOrTransfer goes through getIvSection, this throws when
     * the current section is not a TransportSection.
     */
    override fun buildHeaderText(navigationProgress: NavigationProgress): String {
        val distance = formatDistance(context, section.distance)
        return when {
            isWalkOrTransfer() -> {
                context.getString(R.string.haf_navigate_card_walk_head, distance, getDurationText())
            }
            (sectionIndex != 0) && (sectionIndex != connection.sectionCount - 1) -> {
                context.getString(R.string.haf_navigate_card_change_head, distance, getDurationText())
            }
            else -> {
                getJourneyTitle(context, section)
            }
        }
    }

    /**
     * Returns the last index the card covers: section 3 followed by a check-out at 4 gives 4,
     * otherwise 3.
     */
    override fun getCardPosition(): Int {
            return nextIndex
        }
    /**
     * Returns the first index the card covers, one lower when a check-in section precedes this
     * one.
     */
    override fun getSectionPosition(): Int {
            return previousIndex
        }

    fun getDurationText(): String {
        // A duration of -1 is shown as 0 instead of being formatted as a negative value.
        val duration = if (section.duration != -1) section.duration else 0 // might be -1!
        // Durations below 60 use the NORMAL text length and longer ones use SHORT.
        val formatted = formatDelay(context, duration, if (duration < 60) TextLength.NORMAL else TextLength.SHORT)
        return context.getString(R.string.haf_navigate_card_head_duration_format, formatted)
    }

    /**
     * Throws IllegalArgumentException instead of returning null, so callers need no null check but
     * must only call this for transport sections.
     */
    fun getIvSection(): TransportSection {
        val castSection = section as? TransportSection
        return castSection ?: throw IllegalArgumentException("section $sectionIndex is not an IV section")
    }

    /**
     * A null section yields no icon, which leaves the icon fields null when a neighbour is
     * missing.
     */
    fun createIcon(section: Section?): Drawable? {
        val s = section ?: return null
        return ProductIcon(context, s).drawable
    }

    fun isWalkOrTransfer(): Boolean {
        return getIvSection().gisType == TalnolorDataTypes.IVGisType.WALK || getIvSection().gisType == TalnolorDataTypes.IVGisType.TRANSFER
    }

    init {
        // Scans the indices after this section up to sectionCount - 1; for the last section the
        // range is empty and the result is null.
        val nextConnectionSection = (sectionIndex + 1).until(connection.sectionCount).firstOrNull {
            connection.getSection(it) is ExtendedSection
        }?.let {
            connection.getSection(it)
        }
        // The cast cannot fail, because the search only returns ExtendedSection instances or null.
        connectionSection = nextConnectionSection as ExtendedSection?
        connectionIcon = createIcon(connectionSection)
        connection2 = connectionSection
        // The departure stop of the found section, or null when no later ExtendedSection exists.
        connectionLine = (connection2 as Section?)?.departureStop

        // The first section has no predecessor, so the check is skipped to avoid reading index -1.
        val checkinSection = if (sectionIndex != 0) {
            val section = connection.getSection(sectionIndex - 1) as? TransportSection
            if (section != null && section.gisType == TalnolorDataTypes.IVGisType.CHECKIN) section else null
        } else {
            null
        }
        previousSection = checkinSection
        previousIcon = createIcon(previousSection)
        previousText = when(checkinSection) {
            null -> null
            else -> getJourneyTitle(context, checkinSection)
        }

        // The last section has no successor, so the check is skipped to stay inside the section
        // range.
        val checkoutSection = if (sectionIndex != connection.sectionCount - 1) {
            val section = connection.getSection(sectionIndex + 1) as? TransportSection
            if (section != null && section.gisType == TalnolorDataTypes.IVGisType.CHECKOUT) section else null
        } else {
            null
        }
        nextSection = checkoutSection
        nextIcon = createIcon(nextSection)
        nextText = when(nextSection) {
            null -> null
            else-> getJourneyTitle(context, nextSection)
        }

        hasPrevious = previousSection != null
        hasNext = nextSection != null
        isStandalone = (connectionSection != null) && !hasPrevious && !hasNext

        // Example: at sectionIndex 3, with a check-in at 2 and no check-out at 4, previousIndex is
        // 2 and nextIndex is 3.
        previousIndex = if (hasPrevious) sectionIndex - 1 else sectionIndex
        nextIndex = if (hasNext) sectionIndex + 1 else sectionIndex
    }
}
