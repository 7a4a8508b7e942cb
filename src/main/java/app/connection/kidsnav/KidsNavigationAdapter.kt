/*
 * Builds the pages of a swipeable kids navigation walkthrough, one page per ConnectionViewModel
 * taken from the generator at construction. When the pager asks for a page, prepareItem sets that
 * model's left, right and finish flags from its position. bindPage then fills both inner layouts
 * of the inflated MagicalTransitionLayout from the model, and a PushRequester is attached to the
 * model's pageState. pushRequesters maps each live page view to its observer so destroyItem can
 * detach exactly that one. Navigation clicks go through listener, which bindPage casts to
 * KidsNavigationScreen.PagerListener to reach the outer ViewPager and navigator.
 */
package app.connection.kidsnav

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import app.client.common.binding.LiveDataVisibilityBinder
import app.client.common.setTextAndVisibility
import app.client.common.setVisible
import app.common.setVisibleOrGone
import app.core.AppConfig
import app.client.search.generator.ViewModelGenerator
import app.client.search.kidsnav.model.ConnectionViewModel
import app.util.bindText
import de.talnolor.android.R
import de.talnolor.ui.view.MagicalTransitionLayout
import de.talnolor.ui.view.ProductSignetView
import de.talnolor.common.R as CommonR

class KidsNavigationAdapter(private val lifecycleOwner: LifecycleOwner, generator: ViewModelGenerator<ConnectionViewModel>) : PagerAdapter() {
    /**
     * Read once in init, so getCount stays fixed for the adapter's lifetime.
     */
    private val viewModels: List<ConnectionViewModel>
    var listener: KidsNavigationListener? = null
    /**
     * Keyed by the page view returned from instantiateItem, which is also the pager's item object
     * (see isViewFromObject).
     */
    private val pushRequesters = mutableMapOf<View, PushRequester>()

    init {
        viewModels = generator.viewModelsForConnection
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.haf_kids_navigate_page, container, false) as MagicalTransitionLayout
        // Must run before bindPage, which reads the showLeft, showRight and showFinish flags this
        // sets on the model.
        val viewModel = prepareItem(position)
        // Both inner layouts are bound from the same model, so they carry the same content and
        // click handlers.
        bindPage(view.getLayout(MagicalTransitionLayout.LAYOUT_ONE), viewModel)
        bindPage(view.getLayout(MagicalTransitionLayout.LAYOUT_TWO), viewModel)
        val pushRequester = PushRequester(view)
        pushRequesters[view] = pushRequester
        viewModel.pageState.observe(lifecycleOwner, pushRequester)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        // Removes only the observer added for this page; a view without an entry yields null and
        // skips the removal.
        pushRequesters.remove(any as View)?.let { viewModels[position].pageState.removeObserver(it) }
        // removeObservers drops every observer registered on additionalText with lifecycleOwner,
        // including the LiveDataVisibilityBinder added in bindPage.
        viewModels[position].additionalText.removeObservers(lifecycleOwner)
        container.removeView(any)
    }

    /**
     * The page view itself is the key object that instantiateItem returns.
     */
    override fun isViewFromObject(view: View, any: Any) = view === any

    override fun getCount() = viewModels.size

    /**
     * Each lookup uses ?.apply, so a layout lacking a given id simply skips that part of the
     * binding.
     */
    fun bindPage(view: View, viewModel: ConnectionViewModel) {
        view.findViewById<TextView>(CommonR.id.kids_navigate_instruction)?.apply {
            setTextAndVisibility(viewModel.instruction, viewModel.instruction != null)
        }
        view.findViewById<TextView>(CommonR.id.kids_navigate_station_name)?.apply {
            setTextAndVisibility(viewModel.stationName, viewModel.stationName != null)

        }
        view.findViewById<TextView>(CommonR.id.kids_navigate_additional_station_info)?.apply {
            setTextAndVisibility(viewModel.additionalStationInfo, viewModel.additionalStationInfo != null)
        }
        view.findViewById<ImageView>(CommonR.id.kids_navigate_header_icon)?.apply {
            setImageDrawable(viewModel.headerIcon)
            setVisibleOrGone(viewModel.headerIcon != null)
        }
        view.findViewById<ProductSignetView>(CommonR.id.kids_navigation_header_signet)?.apply {
            setProductAndVisibility(viewModel.product)
        }
        view.findViewById<View>(CommonR.id.kids_navigate_stops_container)?.apply {
            // The stops container and the alternatives container below receive the same stopsTag.
            tag = viewModel.stopsTag
        }
        view.findViewById<ImageView>(CommonR.id.kids_navigate_expand_indicator)?.apply {
            setVisibleOrGone(viewModel.hasExpandableStops())
            setOnClickListener {
                viewModel.toggleStops()
            }
        }
        view.findViewById<TextView>(CommonR.id.kids_navigate_stops_button)?.apply {
            setTextAndVisibility(viewModel.stopsButtonText, viewModel.hasExpandableStops())
            setOnClickListener {
                viewModel.toggleStops()
            }
        }
        view.findViewById<TextView>(CommonR.id.kids_navigate_duration)?.apply {
            setTextAndVisibility(viewModel.duration, viewModel.duration != null)
        }
        view.findViewById<View>(CommonR.id.kids_navigate_alternatives_container)?.apply {
            // INVISIBLE rather than GONE keeps the container's space in the layout when there are
            // no alternatives.
            visibility = if (viewModel.hasAlternatives()) View.VISIBLE else View.INVISIBLE
            tag = viewModel.stopsTag
        }
        view.findViewById<View>(CommonR.id.kids_navigate_alternatives_text)?.apply {
            setVisible(viewModel.hasAlternatives())
            setOnClickListener {
                listener?.let { (it as KidsNavigationScreen.PagerListener).onItemClick(viewModel) }
            }
        }
        view.findViewById<TextView>(R.id.signet_text)?.apply {
            setTextAndVisibility(viewModel.signetText, viewModel.hasAlternatives())
            setOnClickListener {
                listener?.let { (it as KidsNavigationScreen.PagerListener).onItemClick(viewModel) }
            }
        }
        view.findViewById<TextView>(CommonR.id.kids_navigate_additional_infos)?.apply {
            bindText(lifecycleOwner, viewModel.additionalText)
            // Adds a fresh observer on every bind; destroyItem clears them for this page's model.
            viewModel.additionalText.observe(lifecycleOwner, LiveDataVisibilityBinder(this))
        }
        view.findViewById<RecyclerView>(CommonR.id.kids_navigate_stop_list)?.apply {
            adapter = viewModel.stopAdapter()
        }
        view.findViewById<View>(CommonR.id.kids_navigate_button_left)?.apply {
            setOnClickListener {
                listener?.let {
                    val viewPager = (it as KidsNavigationScreen.PagerListener).outer.viewPager
                    val position = viewPager.currentItem
                    // Goes by the outer pager's current item, not this page's position; on the
                    // first page nothing happens.
                    if (position > 0)
                        viewPager.currentItem = position - 1
                }
            }
            setVisible(viewModel.showLeft)
        }
        view.findViewById<View>(CommonR.id.kids_navigate_button_right)?.apply {
            setOnClickListener {
                listener?.let {
                    val outer = (it as KidsNavigationScreen.PagerListener).outer
                    val viewPager = outer.viewPager
                    val pagerAdapter = viewPager.adapter
                    // With 3 pages, a tap while on index 1 moves to 2, and on index 2 does nothing
                    // because 2 is not below 3 - 1.
                    if (pagerAdapter != null && viewPager.currentItem < pagerAdapter.count - 1)
                        outer.viewPager.currentItem = outer.viewPager.currentItem + 1
                }
            }
            setVisible(viewModel.showRight)
        }
        view.findViewById<View>(R.id.kids_navigate_button_finish)?.apply {
            setOnClickListener {
                listener?.let {
                    val navigator = (it as KidsNavigationScreen.PagerListener).outer.host.navigator
                    navigator.popTo(navigator.currentStack)
                }
            }
            setVisibleOrGone(viewModel.showFinish)
        }
    }

    /**
     * For 3 models: position 0 gives showLeft false and showRight true; position 1 shows both
     * arrows; position 2 gives showLeft true, showRight false, and showFinish true only when
     * KIDS_NAVIGATION_SHOW_FINISH_BUTTON is set. The flags live on the shared model, so later
     * binds of that model see the latest values.
     */
    fun prepareItem(position: Int): ConnectionViewModel {
        val viewModel = viewModels[position]
        viewModel.showLeft = position != 0
        viewModel.showRight = position < viewModels.size - 1
        viewModel.showFinish = position == viewModels.size - 1 &&
                AppConfig.getInstance().getBoolean("KIDS_NAVIGATION_SHOW_FINISH_BUTTON", false)
        return viewModel
    }

    /**
     * Disposes every model, including those whose pages were never instantiated or are already
     * destroyed; it does not detach the observers held in pushRequesters.
     */
    fun disposeItems() {
        for (i in viewModels.indices) {
            viewModels[i].dispose()
        }
    }

    interface KidsNavigationListener

}
