/*
 * Shows a tariff list with an optional filter header, a message list above the results, a ticket
 * variant spinner and pull-to-refresh. Each of the four constructors chooses a header binder, a
 * loader and a view model for one entry point: a connection, a location, an info box or search
 * parameters. Each then calls initialize, which observes the loader's filter info and rebuilds the
 * filter rows from it. onCreateView inflates the layout once, reuses it when the view is
 * recreated, binds visibility and enabled state to the view model's LiveData and starts loading
 * the filter config. Filter choices come back through onFilterSelected, which updates the shared
 * filter state and rebuilds the adapter items, while the spinner listener and the refresh actions
 * reload through the view model's loader.
 */
package app.tariff

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.ui.message.MessageClickListener as ListItemClickListener
import app.common.setVisibleOrGone
import app.core.ConfigBase
import app.config.messages.MessageMapping
import app.connection.ConnectionRequest
import app.connection.details.StationBoardFooterData
import app.core.AppComponents
import app.push.subscription.Connection
import app.push.subscription.Identifiable
import app.tariff.filter.FilterCheckListener
import app.tariff.filter.FilterClickListener
import app.tariff.filter.FilterConfigException as FilterException
import app.tariff.filter.TariffFilterRows
import app.tariff2.TariffRequestParams
import app.ui.base.BaseFragment
import app.ui.base.BindingFragment
import app.util.bindEnabled
import app.util.bindVisibleOrGone
import app.util.getFilterLabel
import app.util.getFilterOptionLabels
import app.util.getStringResource
import de.talnolor.android.R
import de.talnolor.app.MainConfig
import de.talnolor.app.menu.actions.RefreshMenuAction
import de.talnolor.data.Location
import de.talnolor.main.TalnolorApp
import de.talnolor.tariff.filters.config.TariffFilter
import de.talnolor.tracking.Webbug
import de.talnolor.ui.view.CustomListView
import de.talnolor.ui.view.ExpandableHeaderView
import java.util.Locale
import de.talnolor.common.R as CommonR

class TariffScreen : BindingFragment, FilterSelectionListener {
    /**
     * Read once per instance from the global config; onCreateView uses it to pick the simple or
     * the default tariff theme before inflating.
     */
    private val simpleTariff : Boolean =
        MainConfig.getInstance().tariffLayoutMode == MainConfig.TariffLayoutMode.SIMPLE
    /**
     * Inflated only on the first onCreateView and reused afterwards, so its views, listeners and
     * header binding survive view recreation.
     */
    private lateinit var layout: ViewGroup
    /**
     * Filter rows are rebuilt into this container whenever filter info arrives with loaded
     * details. initialize dereferences it with !!, so onCreateView must have set it before such a
     * delivery.
     */
    private var filterContainer: ViewGroup? = null
    private var progressBar: ProgressBar? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Replaced by a new instance on every refreshAdapters call. onFilterSelected and the title
     * observer act on whichever instance is current, and do nothing while it is null.
     */
    private var adapter: TariffAdapter? = null
    private var upperMessageList: CustomListView? = null
    /**
     * Latest filter info from the loader. onFilterSelected edits its filter state in place, and
     * refreshAdapters passes that state on only when hasValidFilter is true.
     */
    private var viewState: TariffFilterInfo? = null
    /**
     * Created by TariffObserver kind 1 the first time its flag is true, then reused for adding and
     * removing the menu item.
     */
    private lateinit var refreshMenuAction: RefreshMenuAction
    /**
     * These three are assigned by every constructor before initialize runs, because initialize
     * observes presenter and reads viewModel.
     */
    private val dataSource: HeaderStubBinder
    private val presenter: TariffListAdapter
    @JvmField val viewModel: TariffDetailsViewModel
    private var swipeRefresh: SwipeRefreshLayout? = null

    /**
     * Entry from a connection: the refreshing loader gets the connection, and the header shows the
     * connection together with its request.
     */
    constructor(talnolorContext: AppComponents, backScreen: BaseFragment, connection: Connection, connectionRequest: ConnectionRequest) : super(talnolorContext) {
        presenter = RefreshingTariffListAdapter(this, talnolorContext.context, talnolorContext.navigator, connection)
        dataSource = ConnectionHeaderBinder(connection, connectionRequest)
        viewModel = TariffDetailListAdapter(presenter)
        initialize(talnolorContext, backScreen)
    }

    constructor(talnolorContext: AppComponents, backScreen: BaseFragment, location: Location) : super(talnolorContext) {
        // location.tariff must be non-null here; otherwise the !! throws a NullPointerException.
        presenter = FixedTariffListAdapter(talnolorContext.context, talnolorContext.navigator, location.tariff!!)
        dataSource = LocationHeaderHolder(talnolorContext.context, location)
        viewModel = TariffFilterAdapter(presenter)
        initialize(talnolorContext, backScreen)
    }

    constructor(talnolorContext: AppComponents, backScreen: BaseFragment, tariffInfoBox: TariffBuilder.TariffInfoBox, group: TariffBuilder.TariffGroup?) {
        val swipeEnabled = ConfigBase.instance.getBoolean("TARIFFSCREEN_SWIPABLE_BOXES", false)
        // The group reaches the header only when TARIFFSCREEN_SWIPABLE_BOXES is true (default
        // false); with the flag off, the header gets null.
        val swipeForGroup = if (swipeEnabled) group else null
        dataSource = InfoBoxHeaderHolder(tariffInfoBox, swipeForGroup)
        // The loader and the view model both take the info box exposed by the header holder rather
        // than the constructor argument.
        presenter = InfoBoxViewModel(talnolorContext.context, (dataSource as InfoBoxHeaderHolder).infoBox)
        viewModel = InfoBoxAdapter(presenter, (dataSource as InfoBoxHeaderHolder).infoBox)
        initialize(talnolorContext, backScreen)
    }

    constructor(talnolorContext: AppComponents, backScreen: BaseFragment, tariffSearchRequestParams: TariffRequestParams) {
        // The search entry has no header content. The loader keeps the request params, and
        // SpinnerListener later changes their tariff context to reload.
        dataSource = EmptyHeaderBinder()
        presenter = SearchTariffListAdapter(talnolorContext.context, talnolorContext.navigator, tariffSearchRequestParams)
        viewModel = TariffSortAdapter(presenter)
        initialize(talnolorContext, backScreen)
    }

    override fun setupResumedState() {
        super.setupResumedState()
        // Tracked each time the screen reaches the resumed state, not only on first display.
        Webbug.trackScreen(requireActivity(), "tariff-overview")
    }

    private fun initialize(hc: AppComponents, backScreen: BaseFragment) {
        title = hc.context.resources.getString(CommonR.string.haf_nav_title_tariff)
        requestMenuSetup()
        backAction = Runnable { pushFragment(backScreen) }
        // Observed with the fragment itself as owner, not the view lifecycle, so it is registered
        // once per instance. Every delivery ends in refreshAdapters, even when no details are
        // loaded yet.
        presenter.filterLiveData.observe(this, object : Observer<Any?> {
            override fun onChanged(o: Any?) {
                val filterInfo = o as TariffFilterInfo
                viewState = filterInfo
                val details = viewModel.tariffDetails.value

                var canShowFilterDialog = false

                // Filter rows need the loaded tariff groups. With no details yet, the filter views
                // and the header visibility are left as they are.
                if (details != null) {
                    val filterRows = TariffFilterRows(details.groups, filterInfo.config, filterInfo.filterState, this@TariffScreen)
                    // Controls are built only if the first group's first message has a non-empty
                    // icon name. Otherwise the container keeps its old views, canShowFilterDialog
                    // stays false and the header is hidden below.
                    if (filterRows.groups.isNotEmpty() && filterRows.groups[0].messages.isNotEmpty() && !filterRows.groups[0].messages[0].iconName.isNullOrEmpty()) {
                        // Cleared first so that repeated deliveries do not stack duplicate rows.
                        filterContainer!!.removeAllViews()
                        val inflater = LayoutInflater.from(filterContainer!!.context)
                        for (filters in filterRows.config.filters) {
                            // An empty row produces no box; if every row is empty, the header
                            // stays hidden.
                            if (filters.isEmpty()) {
                                continue
                            }
                            canShowFilterDialog = true
                            val filterBox = inflater.inflate(R.layout.haf_tariff_filter_row, filterContainer, false) as ViewGroup
                            for (filter in filters) {
                                // ordinal 0: selection row, ordinal 1: switch with radio buttons
                                when (filter.appearance.ordinal) {
                                    0 -> {
                                        val view = inflater.inflate(R.layout.haf_tariff_filter_selection, filterBox, false)
                                        filterBox.addView(view)
                                        val label = view.findViewById<TextView>(CommonR.id.text_tariff_filter_label)
                                        label.text = getFilterLabel(label.context, filter)
                                        val options = getFilterOptionLabels(inflater.context, filter)
                                        val selectedValue = view.findViewById<TextView>(CommonR.id.text_tariff_filter_value)
                                        // getSelection yields an index into the option labels, so
                                        // a stored index of 2 shows the third label.
                                        selectedValue.text = options[filterRows.filterState.getSelection(filter)]
                                        // The listener gets the value view and the labels so it
                                        // can update the shown text after a new choice.
                                        view.setOnClickListener(
                                            FilterClickListener(
                                                filterRows,
                                                filter,
                                                selectedValue,
                                                options
                                            )
                                        )
                                    }

                                    1 -> {
                                        val viewGroup = inflater.inflate(R.layout.haf_tariff_filter_switch, filterBox, false) as RadioGroup
                                        filterBox.addView(viewGroup)
                                        // A switch maps options one to one onto the fixed radio
                                        // button ids, so the option count must equal the id count.
                                        // Any other count throws here, before labels are indexed
                                        // by button position.
                                        if (filter.options.size != TariffFilterRows.SWITCH_OPTION_IDS.size) {
                                            throw FilterException(
                                                "filter " + filter.category + " has an invalid number of options for appearance SWITCH"
                                            )
                                        }
                                        val labels = getFilterOptionLabels(inflater.context, filter)
                                        for (i in TariffFilterRows.SWITCH_OPTION_IDS.indices) {
                                            val btn = viewGroup.findViewById<RadioButton>(
                                                TariffFilterRows.SWITCH_OPTION_IDS[i]
                                            )
                                            btn.text = labels[i]
                                            // The resource name comes from category and option in
                                            // lower case using the root locale. For example,
                                            // category "ZONE" and option "A" give
                                            // "haf_tariff_filter_option_desc_zone_a".
                                            btn.contentDescription = getStringResource(
                                                btn.context,
                                                String.format(
                                                    "haf_tariff_filter_option_desc_%s_%s",
                                                    filter.category,
                                                    filter.options[i]
                                                ).lowercase(Locale.ROOT),
                                                -1
                                            )
                                        }
                                        // Checked before the listener is attached in the next
                                        // step, so setting the initial state reports no selection.
                                        viewGroup.check(
                                            TariffFilterRows.SWITCH_OPTION_IDS[filterRows.filterState.getSelection(
                                                filter
                                            )]
                                        )
                                        viewGroup.setOnCheckedChangeListener(
                                            FilterCheckListener(
                                                filterRows,
                                                filter
                                            )
                                        )
                                    }
                                }
                            }
                            filterContainer!!.addView(filterBox)
                        }
                    }
                    // Runs whenever details exist, so the header is hidden when no row produced
                    // any controls.
                    layout.findViewById<View>(CommonR.id.header_tariff_filters).setVisibleOrGone(canShowFilterDialog)
                }
                refreshAdapters()
            }
        })
    }

    /**
     * Builds fresh adapters for the message list and the tariff list from the current details,
     * which may still be null.
     */
    private fun refreshAdapters() {
        val tariff = viewModel.tariffDetails.value
        val mapping = MessageMapping.getInstance(context)
        // The upper list shows messages from the TariffDetailsHeader container for the current
        // tariff.
        upperMessageList?.let { list ->
            list.setAdapter(StationBoardFooterData(context, mapping.containers["TariffDetailsHeader"], tariff))
            list.setOnItemClickListener(ListItemClickListener(context))
        }
        // Assumes the fragment's context is a TalnolorApp; otherwise the cast throws
        // ClassCastException.
        val app = context as TalnolorApp
        // Passes the filter state only when the current filter info marks it valid, else null. The
        // list mode comes from config, with GROUPED as the default.
        adapter = TariffAdapter(
            context,
            tariff,
            tariff,
            true,
            if (viewState?.hasValidFilter == true) viewState?.filterState else null,
            TariffClickListener(app),
            MainConfig.getInstance().getTariffListMode("TARIFFSCREEN_TARIFF_LIST_MODE", MainConfig.TariffListMode.GROUPED))
        recyclerView?.adapter = adapter
    }

    /**
     * Stores the chosen option under its category in the current selections, and also in the store
     * when the filter is persistent. For example, category ZONE with options [A, B] and index 1
     * stores B under ZONE. With no filter info yet, no state changes, but the event is still
     * tracked and the items rebuilt. An index outside the options throws.
     */
    override fun onFilterSelected(filter: TariffFilter, optionIndex: Int) {
        viewState?.filterState?.run {
            val selectedOption = filter.options[optionIndex]
            selections[filter.category] = selectedOption
            if (filter.persistent) {
                store[filter.category] = selectedOption
            }
        }
        Webbug.trackEvent(
            "tarifffilter-selected",
            Webbug.KeyValue("type", filter.category.lowercase(Locale.ROOT))
        )
        // Rebuilds the items of the current adapter instead of creating a new one.
        adapter?.buildItems()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Built once per fragment instance. Later calls detach the kept layout from its old parent
        // so it can be attached to the new container.
        if (!this::layout.isInitialized) {
            with(requireContext()) {
                // The style is applied to the context theme before inflating so the inflated views
                // resolve attributes from the chosen tariff style; true lets it override values
                // already set.
                theme.applyStyle(
                    if (simpleTariff) R.style.HaConTheme_SimpleTariff else R.style.HaConTheme_DefaultTariff,
                    true
                )

                layout = inflater.inflate(
                    R.layout.haf_screen_tariff_list,
                    container,
                    false
                ) as ViewGroup

                recyclerView = layout.findViewById(CommonR.id.list_tariff_view)
                progressBar = layout.findViewById(CommonR.id.progress_load_tariffs)
                filterContainer = layout.findViewById(CommonR.id.container_tariff_filters)
                upperMessageList = layout.findViewById(CommonR.id.rt_upper_message_list)
                swipeRefresh = layout.findViewById(CommonR.id.swipe_refresh)
                variantSelection = layout.findViewById(CommonR.id.tariff_variant_selection)
                variantSpinner = layout.findViewById(CommonR.id.spinner_selected_tariff_variant)

                val header = layout.findViewById<ExpandableHeaderView>(CommonR.id.header_tariff_filters)
                header.listeners.add(
                    ExpandableHeaderView.ViewVisibilityListener(recyclerView)
                )
                header.listeners.add(ExpandListener())
                // The header comes from the constructor's binder. A ViewStub can be inflated only
                // once, and this branch runs only on first creation.
                dataSource.bindHeader(layout.findViewById<View>(R.id.header_container) as ViewStub)
            }
        } else {
            val parent = layout.parent as ViewGroup?
            parent?.removeView(layout)
        }

        // These observers use viewLifecycleOwner, so they are registered again on every
        // onCreateView and removed when the view is destroyed.
        viewModel.tariffDetails.observe(
            viewLifecycleOwner, Observer {
                refreshAdapters()
            }
        )
        progressBar?.let { it.bindVisibleOrGone(viewLifecycleOwner, viewModel.showNote) }
        recyclerView?.let { it.bindVisibleOrGone(viewLifecycleOwner, viewModel.hasFilterInfo) }
        variantSelection?.let { it.bindVisibleOrGone(viewLifecycleOwner, viewModel.hasTickets) }
        swipeRefresh?.let { it.bindEnabled(viewLifecycleOwner, viewModel.noteDismissed) }
        // Kind 0 mirrors the flag onto the swipe refresh indicator.
        viewModel.quickActionEnabled.observe(viewLifecycleOwner, TariffObserver(0, this))
        // Pull-to-refresh reloads through the view model's loader.
        swipeRefresh?.setOnRefreshListener {
            viewModel.tariffLoader.loadFilterConfig()
        }
        variantSpinner?.onItemSelectedListener = SpinnerListener(viewModel)
        // Requests the filter config on every view creation; the result arrives through the
        // observer set up in initialize.
        presenter.loadFilterConfig()
        // Kind 1 adds or removes the refresh menu entry.
        viewModel.quickActionDismissed.observe(viewLifecycleOwner, TariffObserver(1, this))
        // The value becomes the adapter's no-results text. When results are already shown and the
        // text is non-empty, it also appears as a toast.
        viewModel.title.observe(
            viewLifecycleOwner, Observer { s: String? ->
                adapter?.apply {
                    noResultsMessage = s
                    buildItems()
                }
                if (adapter?.hasContent == true && !s.isNullOrEmpty()) {
                    Toast.makeText(requireContext(), s, Toast.LENGTH_SHORT).show()
                }
            }
        )

        viewModel.tickets.observe(
            viewLifecycleOwner, Observer { tariffContexts: List<Identifiable>? ->
                if (tariffContexts != null && tariffContexts.find { it.id == null } != null) {
                    val preselectedIndex = tariffContexts.indexOfFirst { it.id == null }
                    val adapter = ArrayAdapter(
                        requireContext(),
                        android.R.layout.simple_spinner_dropdown_item,
                        tariffContexts
                    )
                    variantSpinner?.adapter = adapter
                    variantSpinner?.setSelection(preselectedIndex)
                }
            }
        )
        variantSpinner?.let { it.bindVisibleOrGone(viewLifecycleOwner, viewModel.noTickets) }
        (layout.findViewById<View>(R.id.text_variant_selection_error))?.let { it.bindVisibleOrGone(viewLifecycleOwner, viewModel.showTicketList) }
        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Handles two boolean streams chosen by kind: 0 drives the swipe refresh indicator, 1 drives
     * the refresh menu action. Kind 0 casts without a null check, so a null value throws; kind 1
     * treats null as false. Any other kind throws IllegalStateException.
     */
    class TariffObserver(private val kind: Int, private val owner: TariffScreen) : Observer<Any?> {
        override fun onChanged(o: Any?) {
            when (kind) {
                0 -> {
                    owner.swipeRefresh?.isRefreshing = o as Boolean
                }
                1 -> {
                    // Removal is tried only if the action was ever created.
                    val hasAction = owner::refreshMenuAction.isInitialized
                    if (o as Boolean? == true) {
                        if (!hasAction) {
                            owner.refreshMenuAction = RefreshMenuAction(0) {
                                owner.viewModel.tariffLoader.loadFilterConfig()
                            }
                        }
                        owner.addMenuItem(owner.refreshMenuAction)
                    } else if (hasAction) {
                        owner.menuItems.removeElement(owner.refreshMenuAction)
                        // Called after removal so the shown menu reflects the changed item list.
                        owner.invalidateMenu()
                    }
                }
                else -> {
                    throw IllegalStateException()
                }
            }
        }
    }

    /**
     * Assigned in onCreateView; the tickets observer fills the spinner, and hasTickets and
     * noTickets drive their visibility.
     */
    private var variantSelection: LinearLayout? = null
    private var variantSpinner: Spinner? = null

    class SpinnerListener(private val viewModel: TariffDetailsViewModel) : AdapterView.OnItemSelectedListener {

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

        /**
         * Choosing the null-id entry returns early, so the preselection set by the tickets
         * observer triggers no reload. For example, with ids [x, null, y] and current context x,
         * position 2 sets the context to y and reloads, while position 0 does nothing because x is
         * already current.
         */
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val preselectedIndex = viewModel.tickets.value?.indexOfFirst { it.id == null }
            if (position == preselectedIndex) {
                return
            }
            val contextId = viewModel.tickets.value?.get(position)?.id
            val tariffLoader = viewModel.tariffLoader
            // Only SearchTariffListAdapter carries search params. A reload happens only when the selected
            // context differs from the current one, which avoids reloading for the same variant.
            if (tariffLoader is SearchTariffListAdapter
                && tariffLoader.searchParams.tariffContext != contextId) {
                (viewModel.tariffLoader as SearchTariffListAdapter).searchParams.tariffContext = viewModel.tickets.value?.get(position)?.id
                viewModel.tariffLoader.loadFilterConfig()
            }
        }
    }

    /**
     * Reports each expand or collapse of the filter header as a tracking event with its new state.
     */
    class ExpandListener : ExpandableHeaderView.OnExpandStateListener {
        override fun onExpanded() {
            Webbug.trackEvent("tarifffilter-expand-pressed", Webbug.KeyValue("state", "expanded"))
        }

        override fun onCollapsed() {
            Webbug.trackEvent("tarifffilter-expand-pressed", Webbug.KeyValue("state", "collapsed"))
        }
    }
}
