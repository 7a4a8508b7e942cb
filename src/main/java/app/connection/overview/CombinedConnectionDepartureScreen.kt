/*
 * Hosts two tabs when the app config enables the combined view: a connection request screen and a
 * station departure request screen, both switched into combined mode. When the config disables it,
 * the tab list stays empty. The list is built on the first view creation and kept afterwards, so
 * later view recreations reattach the same child fragments. applyConfiguration sends a
 * configuration to the connection tab and selects tab 0. applyRequest fills the departure tab's
 * request, starts it if asked, and selects tab 1. Both do their work in a block posted to the main
 * looper.
 */
package app.connection.overview

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.base.BaseFragment
import app.connection.search.Configurable
import app.connection.search.Configurable.Configuration
import app.core.AppConfig
import app.permission.PermissionHost
import app.stationinput.ConnectionRequest
import app.location.options.StationTableRequestFragment
import core.shared.ui.TabDefinition
import app.datetime.TabHostScreen
import de.talnolor.android.R
import de.talnolor.ui.view.TabHostView

class CombinedConnectionDepartureScreen(backScreen: BaseFragment?) :
    TabHostScreen(null, R.layout.haf_view_combined_con_dep_tabs, TabHostView.TabType.TEXT),
    Configurable {
    /**
     * Stays empty until the first onCreateView runs. The request methods look up their target
     * fragment by type in this list, so they find nothing if it is still empty or the feature is
     * off.
     */
    private var mTabs: List<TabDefinition> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val currentView = super.onCreateView(inflater, container, savedInstanceState)
        currentView?.let {
            // This guard keeps the fragments from being created and added as children more than
            // once over the fragment's lifetime.
            if (mTabs.isEmpty()) {
                val childFragmentManager = childFragmentManager
                mTabs = if (!AppConfig.getInstance().isCombinedConnDepartureEnabled) {
                    ArrayList()
                } else {
                    tabHost.setup(TabHostView.TabType.TEXT, childFragmentManager)
                    ArrayList<TabDefinition>().apply {
                        add(
                            TabDefinition(
                                TAB_ID_REQUEST_CON,
                                de.talnolor.common.R.string.haf_combined_con_dep_tab_connections,
                                ConnectionRequestFragment().also { it.useCombinedDeparture = true })
                        )
                        add(
                            TabDefinition(
                                TAB_ID_REQUEST_DEP,
                                de.talnolor.common.R.string.haf_nav_title_timetable,
                                StationTableRequestFragment().also {
                                    it.combinedDeparture = true
                                })
                        )
                    }
                }
                for (tab in mTabs) {
                    addChildFragment(tab.screen)
                }
            }
            // Runs on every view creation, even when the list was kept, so a recreated tab host
            // still gets the existing definitions.
            tabHost.setTabDefinitions(mTabs)
        }
        return currentView
    }

    override fun applyConfiguration(c: Configuration) {
        Handler(Looper.getMainLooper()).post {
            var conReq: ConnectionRequestFragment? = null
            for (tab in mTabs) {
                val screen = tab.screen
                if (screen is ConnectionRequestFragment) {
                    conReq = screen
                    break
                }
            }
            conReq?.applyConfiguration(c)
            // The tab switch is queued again from inside the posted block, so it runs in a later
            // main-looper turn than the configuration itself.
            selectTabLater(0)
        }
    }

    fun applyRequest(
        request: ConnectionRequest,
        permissionHost: PermissionHost,
        send: Boolean,
        isRefresh: Boolean,
        isReverse: Boolean
    ) {
        Handler(Looper.getMainLooper()).post {
            selectTabLater(1)
            var dep: StationTableRequestFragment? = null
            for (tab in mTabs) {
                val screen = tab.screen
                if (screen is StationTableRequestFragment) {
                    dep = screen
                    break
                }
            }
            // For a reverse request, the incoming start is overwritten by the start of the
            // departure tab's current request. It becomes null if there is no departure tab or it
            // has no request.
            if (isReverse) {
                val oldReq = dep?.request
                val oldStation = oldReq?.start
                request.start = oldStation
            }
            // The request is always stored in the holder when the tab exists; send decides only
            // whether startRequest is also called.
            if (dep != null) {
                dep.requestHolder.setValue(request)
            }
            if (send && dep != null) {
                dep.startRequest(requireActivity(), navigator, permissionHost, isRefresh, getTrackingName())
            }
        }
    }

    private fun selectTabLater(tabIndex: Int) {
        // Posting a new runnable puts the switch after whatever is already queued on the main
        // thread, including the block that calls this.
        Handler(Looper.getMainLooper()).post(TabSelectRunnable(this, tabIndex))
    }

    companion object {
        private const val TAB_ID_REQUEST_CON = "COMBINED_CONNECTION_REQUEST"
        private const val TAB_ID_REQUEST_DEP = "COMBINED_DEPARTURE_REQUEST"
    }

    fun getTrackingName(): String {
        return "combined_conn_dep"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
