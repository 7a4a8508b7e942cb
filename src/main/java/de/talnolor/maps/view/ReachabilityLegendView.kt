/*
 * Draws a legend for reachability times: a prefix label, colored cells that split zero to the
 * maximum duration into equal minute steps, and a suffix kept beside the last cell. While data
 * loads, a progress bar can take the place of the header and cells. The constructor inflates the
 * layout, finds the child views and builds the cells; setMaxDuration rebuilds them, and onMeasure
 * sizes the view from the divider, cells and header.
 */
package de.talnolor.maps.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import app.common.setVisibleOrGone

import com.google.android.flexbox.FlexboxLayout

import de.talnolor.common.R

class ReachabilityLegendView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    /**
     * Looked up once in init; findViewById gives null when the inflated layout lacks the id, so
     * each use goes through a safe call, a null check or a nullable receiver.
     */
    private val legendHeader: TextView?
    private val contentLayout: FlexboxLayout?
    private val dividerView: View?
    private val loadingProgressBar: ProgressBar?

    private val cellColors: IntArray = intArrayOf(
            Color.parseColor("#FF8BFD8C"),
            Color.parseColor("#FF8DFBFB"),
            Color.parseColor("#FFFDFE8F"),
            Color.parseColor("#FFFCCE87"),
            Color.parseColor("#FFFB9F8F")
    )
    private val cellCornerRadius = resources.getDimension(R.dimen.haf_reachability_cell_radius)
    /**
     * GradientDrawable takes eight values, an x and y radius per corner in the order top left, top
     * right, bottom right, bottom left; the first cell rounds only its left side and the last only
     * its right, so the cells read as one bar while the middle cells stay square.
     */
    private val firstCellCornerRadii = floatArrayOf(
            cellCornerRadius, cellCornerRadius, // top left
            0f, 0f, // top right
            0f, 0f, // bottom right
            cellCornerRadius, cellCornerRadius // bottom left
    )
    private val lastCellCornerRadii = floatArrayOf(
            0f, 0f, // top left
            cellCornerRadius, cellCornerRadius, // top right
            cellCornerRadius, cellCornerRadius, // bottom right
            0f, 0f // bottom left
    )
    private var maxDuration: Int = 20
    /**
     * Must not exceed the five entries of cellColors, which rebuildLegend indexes by cell
     * position.
     */
    private val cellCount: Int = 5

    /**
     * Kotlin runs property initializers and init blocks in source order, so cellCount, the colors
     * and the radii arrays are already set when rebuildLegend runs here.
     */
    init {
        LayoutInflater.from(context).inflate(de.talnolor.android.R.layout.haf_view_reachability_legend, this, true)
        orientation = VERTICAL

        loadingProgressBar = findViewById(R.id.progress_map_reachability_loading)
        legendHeader = findViewById(R.id.text_map_reachability_legend_header)
        contentLayout = findViewById(R.id.text_map_reachability_legend_content)
        dividerView = findViewById(de.talnolor.android.R.id.divider)

        rebuildLegend()
    }

    /**
     * Returns the child's height plus its top and bottom margins, or 0 for a null child; the child
     * is measured at the given spec's size minus its start and end margins, in the same mode, with
     * unbounded height so it reports the height it wants.
     */
    private fun measureChildHeight(child: View?, parentHeightMeasureSpec: Int): Int {
        if (child == null) {
            return 0
        }

        val heightSize = MeasureSpec.getSize(parentHeightMeasureSpec)
        val heightMode = MeasureSpec.getMode(parentHeightMeasureSpec)

        val childWidthSpec = MeasureSpec.makeMeasureSpec(
                heightSize - ((child.layoutParams as? MarginLayoutParams)?.marginStart ?: 0) - ((child.layoutParams as? MarginLayoutParams)?.marginEnd ?: 0),
                heightMode
        )
        val childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        child.measure(childWidthSpec, childHeightSpec)

        return child.measuredHeight + ((child.layoutParams as? MarginLayoutParams)?.topMargin ?: 0) + ((child.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val anchorHeight = measureChildHeight(dividerView, widthMeasureSpec)
        val contentHeight = measureChildHeight(contentLayout, widthMeasureSpec)
        val headerHeight = measureChildHeight(legendHeader, widthMeasureSpec)
        // Visibility is not checked, so header and cells add their height even while setLoading
        // hides them, and the progress bar adds none; for example divider 10, cells 40 and header
        // 20 give 70.
        var desiredHeight = anchorHeight + contentHeight + headerHeight

        // The height is at least minimumHeight and, unless the parent leaves it unspecified, at
        // most the parent's size; with a limit of 50 the 70 above becomes exactly 50.
        val exactHeightSpec = MeasureSpec.makeMeasureSpec(
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) desiredHeight.coerceAtLeast(minimumHeight)
                else desiredHeight.coerceAtLeast(minimumHeight).coerceAtMost(MeasureSpec.getSize(heightMeasureSpec)),
                MeasureSpec.EXACTLY
        )

        super.onMeasure(widthMeasureSpec, exactHeightSpec)
    }

    fun setMaxDuration(durationInMinutes: Int) {
            this.maxDuration = durationInMinutes
            rebuildLegend()
    }

    /**
     * Swaps the progress bar with the header and cells; the divider keeps its visibility.
     */
    fun setLoading(isLoading: Boolean) {
        loadingProgressBar.setVisibleOrGone(isLoading)
        legendHeader.setVisibleOrGone(!isLoading)
        contentLayout.setVisibleOrGone(!isLoading)
    }

    private fun rebuildLegend() {
        // Clearing first keeps a repeated rebuild from leaving the old prefix and cells in front
        // of the new ones.
        contentLayout?.removeAllViews()
        contentLayout?.apply {
            val minutesPrefix = TextView(this@ReachabilityLegendView.context).apply {
                setText(R.string.haf_map_reachable_minutes_prefix)
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    marginEnd = resources.getDimension(de.talnolor.common.R.dimen.haf_tiny).toInt()
                }
                setTextAppearance(de.talnolor.android.R.style.HaCon_Text_Flyout_Reachability_SubText)
            }
            addView(minutesPrefix)
        }

        // Integer division: 20 minutes over 5 cells gives 4, so labels run 0 to 4, 4 to 8, up to
        // 16 to 20; 22 also gives 4, so the last cell still ends at 20, and any value below 5
        // gives 0 for every bound.
        val cellDuration = maxDuration / cellCount
        for (i in 0 until cellCount) {
            // Inflated against contentLayout but not attached, so the XML layout params are built
            // for that parent; the cell is added further below.
            val cellView = LayoutInflater
                    .from(context)
                    .inflate(de.talnolor.android.R.layout.haf_view_reachability_legend_cell, contentLayout, false) as TextView
            cellView.text = context.getString(R.string.haf_reachability_cell_text_placeholder, i * cellDuration, (i + 1) * cellDuration)

            val cellBackground = GradientDrawable()
            when {
                i == 0 -> cellBackground.cornerRadii = firstCellCornerRadii
                i == cellCount - 1 -> cellBackground.cornerRadii = lastCellCornerRadii
            }
            // The color follows the cell index, so the first cell takes the first entry of
            // cellColors.
            cellBackground.setColor(cellColors[i])
            cellView.background = cellBackground

            if (i != cellCount - 1) {
                contentLayout?.addView(cellView)
            } else {
                // The last cell is placed in one row together with the minutes suffix.
                contentLayout?.apply {
                    // Wrapping the last cell and the suffix in one horizontal LinearLayout makes
                    // them a single child of the FlexboxLayout, so the suffix stays next to that
                    // cell.
                    val row = LinearLayout(this@ReachabilityLegendView.context).apply {
                        orientation = HORIZONTAL

                        val minutesSuffix = TextView(this@ReachabilityLegendView.context).apply {
                            setText(R.string.haf_map_reachable_minutes_suffix)
                            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                                marginStart = resources.getDimension(de.talnolor.common.R.dimen.haf_tiny).toInt()
                            }
                            setTextAppearance(de.talnolor.android.R.style.HaCon_Text_Flyout_Reachability_SubText)
                        }

                        addView(cellView)
                        addView(minutesSuffix)
                    }

                    addView(row)
                }

            }
        }
    }
}
