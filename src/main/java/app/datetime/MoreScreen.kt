/*
 * Builds the more screen from groups loaded from a raw config resource. Each group becomes a
 * container with an optional title and one settings button per item. Titles, descriptions and
 * icons in the config are resource names resolved at runtime. Texts fall back to an empty string
 * when a name is not found. Each button's click listener gets the item, this screen, the inflater
 * and the group container.
 */
package app.datetime

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.base.BaseFragment
import app.util.getStringByName
import app.common.BitmapUtils
import de.talnolor.common.R
import de.talnolor.ui.view.ComplexSettingsButton

class MoreScreen(backScreen: BaseFragment?) : BaseFragment() {
    private val titleResId: Int = R.string.haf_nav_title_more
    /**
     * Loaded on first use and kept for the fragment's lifetime, so later view recreations reuse
     * the same parsed groups. A null result leaves the screen empty.
     */
    private val moreGroups by lazy {
        MoreScreenGroupsLoader(
            this,
            de.talnolor.android.R.raw.haf_config_more_screen
        ).invoke()
    }

    init {
        requestMenuSetup()
        // The constructor's backScreen is not used here; null is passed as the pending push.
        setPendingPush(null)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        setTitleText(context.resources.getString(titleResId))

        val root =
            inflater.inflate(de.talnolor.android.R.layout.haf_screen_more, container, false) as ViewGroup

        val groupContainer =
            root.findViewById<ViewGroup>(de.talnolor.android.R.id.container_more_screen)

        // Each group view is inflated with the container as parent for layout params but attached
        // only at the end, after its title and buttons are added.
        moreGroups?.forEach {
            val groupView =
                inflater.inflate(
                    de.talnolor.android.R.layout.haf_group_container_more,
                    groupContainer,
                    false
                ) as LinearLayout
            // A group with an empty title gets no header view.
            if (it.title.isNotEmpty()) {
                val groupTitle: TextView =
                    inflater.inflate(
                        de.talnolor.android.R.layout.haf_group_title_more,
                        groupView,
                        false
                    ) as TextView
                groupTitle.text =
                    getStringByName(groupTitle.context, it.title, "")
                groupView.addView(groupTitle)
            }
            it.itemList.forEach { item ->
                val itemView =
                    inflater.inflate(
                        de.talnolor.android.R.layout.haf_complex_button_more,
                        groupView,
                        false
                    ) as ComplexSettingsButton
                itemView.setSummaryText(
                    getStringByName(
                        itemView.context,
                        item.desc,
                        ""
                    )
                )
                itemView.setTitleText(
                    getStringByName(
                        itemView.context,
                        item.title,
                        ""
                    )
                )
                itemView.setLeftImage(
                    BitmapUtils.getDrawableByName(itemView.context, item.icon)
                )
                itemView.setOnClickListener(
                    MoreItemClickListener(
                        item,
                        this,
                        inflater,
                        groupContainer
                    )
                )
                groupView.addView(itemView)
                // Only the group's last button loses its bottom divider, so dividers separate
                // buttons inside a group but not after it.
                if (item == it.itemList.last()) {
                    itemView.setDividerBottomVisibility(false)
                }
            }
            // If the container is missing from the layout, the group views are still built but not
            // shown.
            groupContainer?.addView(groupView)
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
