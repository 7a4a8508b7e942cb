/*
 * Shows the kids app connection overview screen: start, target and date fields, earlier and later
 * paging buttons, an error line, pull-to-refresh and the connection list. User actions go to
 * OverviewPresenter. Every visible state comes from LiveData on the shared OverviewState, whose
 * request model supplies the texts and whose overview view model supplies flags, results, loading
 * and one-off messages. The root view is inflated once and kept, but its LiveData bindings are
 * renewed on each onCreateView against the current view lifecycle owner. New connection lists are
 * copied into ConnectionAdapter and animated with DiffUtil.
 */
package app.kids.overview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AppUtils;
import app.push.subscription.Connection;
import app.push.subscription.ConnectionList;
import app.connection.search.ConnectionViewContext;
import app.connection.search.OverviewPresenter;
import app.connection.search.OverviewState;
import app.ui.base.BaseFragment;
import app.ui.base.BindingFragment;
import app.tooltip.TooltipManager;
import app.core.tooltip.model.TooltipTarget;
import app.common.ViewUtilsKt;

import de.talnolor.common.R;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

public class OverviewFragment extends BindingFragment {
    public final OverviewState state;
    public final OverviewPresenter presenter;
    public View rootView;
    public Button dateTimeButton;
    public Button earlierButton;
    public Button laterButton;
    public TextView errorText;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Created lazily on the first connection emission and kept, together with its list, for the
     * fragment's lifetime.
     */
    public ConnectionAdapter adapter;

    /**
     * Menu setup is requested here, and the back action returns to the fragment passed in as the
     * previous one.
     */
    public OverviewFragment(BaseFragment previousFragment, final OverviewState state, OverviewPresenter presenter) {

        this.state = state;
        this.presenter = presenter;
        requestMenuSetup();
        backAction = () -> pushFragment(previousFragment);
    }

    /**
     * Only clears the resumed flag; nothing else is torn down on pause.
     */
    @Override public void markPaused() {
        resumed = false;
    }

    /**
     * Tooltips are requested before the base resume handling runs; the date/time tooltip targets
     * dateTimeButton, which stays null until onCreateView has found it.
     */
    @Override public void setupResumedState() {
        TooltipManager tooltipManager = getTooltipManager();
        if (tooltipManager != null) {
            tooltipManager.showTooltip(getString(de.talnolor.android.R.string.haf_tooltip_overview_screen_key), 0);

            String dateBtnKey = getString(de.talnolor.android.R.string.haf_tooltip_overview_timepicker_key);
            tooltipManager.showViewTooltip(dateBtnKey, TooltipTarget.TARGETED, dateTimeButton, 0, null, 1);
        }
        super.setupResumedState();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view hierarchy and its click listeners are built only on the first call; later calls
        // reuse rootView, so listeners are not registered twice.
        if (rootView == null) {
            setTitleText(requireContext().getString(R.string.haf_title_conn_overview));

            rootView = inflater.inflate(de.talnolor.android.R.layout.haf_screen_kids_app_overview, container, false);

            swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
            dateTimeButton = rootView.findViewById(R.id.button_datetime);
            earlierButton = rootView.findViewById(R.id.button_earlier);
            laterButton = rootView.findViewById(R.id.button_later);
            errorText = rootView.findViewById(R.id.text_connection_error);

            if (swipeRefresh != null) {
                // Pulling to refresh asks the presenter to reload, while the spinner itself is
                // driven by the loading LiveData further down.
                swipeRefresh.setOnRefreshListener(presenter::refresh);
                ViewUtilsKt.setSwipeRefreshColors(swipeRefresh);
            }
            if (dateTimeButton != null) {
                // Opening the picker also dismisses its tooltip, using the same key that
                // setupResumedState shows.
                dateTimeButton.setOnClickListener(v -> {
                    presenter.showDateTimePicker(this, true);
                    TooltipManager tooltipManager = getTooltipManager();
                    if (tooltipManager != null)
                        tooltipManager.dismissTooltip(getString(de.talnolor.android.R.string.haf_tooltip_overview_timepicker_key));
                });
            }
            if (earlierButton != null) {
                // false asks the presenter for earlier connections, and the later button passes
                // true.
                earlierButton.setOnClickListener(v -> presenter.loadMore(false));
            }
            if (laterButton != null) {
                laterButton.setOnClickListener(v -> presenter.loadMore(true));
            }

            ViewUtilsKt.setSwipeRefreshColors(swipeRefresh);
        }

        // These bindings run on every call because each new view has its own lifecycle owner, and
        // observers tied to a destroyed view owner stop receiving updates.
        TextView startView = rootView.findViewById(R.id.text_start);
        MutableLiveData startData = state.getRequestModel().startText;
        if (startView != null) AppUtils.bindText(startView, getViewLifecycleOwner(), startData);

        TextView targetView = rootView.findViewById(R.id.text_target);
        MutableLiveData targetData = state.getRequestModel().targetText;
        if (targetView != null) AppUtils.bindText(targetView, getViewLifecycleOwner(), targetData);

        MutableLiveData date = state.getRequestModel().dateText;
        if (dateTimeButton != null) AppUtils.bindText(dateTimeButton, getViewLifecycleOwner(), date);

        // Both paging buttons share the same flags: they are enabled from hasResult, which means a
        // result exists and nothing is loading, and they are shown from resultsVisible.
        MutableLiveData<Boolean> earlierEnabledData = state.getOverviewViewModel().hasResult;
        if (earlierButton != null) AppUtils.bindEnabled(earlierButton, getViewLifecycleOwner(), earlierEnabledData);

        MutableLiveData<Boolean> laterEnabledData = state.getOverviewViewModel().hasResult;
        if (laterButton != null) AppUtils.bindEnabled(laterButton, getViewLifecycleOwner(), laterEnabledData);

        MutableLiveData<Boolean> earlierVisibleData = state.getOverviewViewModel().resultsVisible;
        if (earlierButton != null) AppUtils.bindVisibleOrGone(earlierButton, getViewLifecycleOwner(), earlierVisibleData);

        MutableLiveData<Boolean> laterVisibleData = state.getOverviewViewModel().resultsVisible;
        if (laterButton != null) AppUtils.bindVisibleOrGone(laterButton, getViewLifecycleOwner(), laterVisibleData);

        // The date button is enabled from contentEnabled but shown from enabled, which starts true
        // in OverviewViewModel.
        MutableLiveData<Boolean> dateEnabledData = state.getOverviewViewModel().contentEnabled;
        if (dateTimeButton != null) AppUtils.bindEnabled(dateTimeButton, getViewLifecycleOwner(), dateEnabledData);

        MutableLiveData<Boolean> dateVisibleData = state.getOverviewViewModel().enabled;
        if (dateTimeButton != null) AppUtils.bindVisibleOrGone(dateTimeButton, getViewLifecycleOwner(), dateVisibleData);

        MutableLiveData<Boolean> errorVisibleData = state.getOverviewViewModel().errorVisible;
        if (errorText != null) AppUtils.bindVisibleOrGone(errorText, getViewLifecycleOwner(), errorVisibleData);

        MutableLiveData errorMessageData = state.getOverviewViewModel().errorMessage;
        if (errorText != null) AppUtils.bindText(errorText, getViewLifecycleOwner(), errorMessageData);

        // Every connections emission, including null, rebuilds the list through showConnections.
        state.getOverviewViewModel().connections.observe(getViewLifecycleOwner(), this::showConnections);
        state.getOverviewViewModel().loading.observe(getViewLifecycleOwner(), enabled -> {
            // A null loading value counts as not refreshing.
            if (swipeRefresh != null) swipeRefresh.setRefreshing(enabled != null ? enabled : false);
        });

        state.getOverviewViewModel().messageEvent.observe(getViewLifecycleOwner(), text -> {
            // messageEvent only carries errors that arrive together with data, so those show as
            // toasts rather than in the error text.
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        });

        return rootView;
    }

    /**
     * Accepts a null list and treats it as an empty one.
     */
    public void showConnections(ConnectionList connectionList) {
        if (adapter == null) {
            adapter = new ConnectionAdapter(new ConnectionViewContext(requireContext()));
            adapter.clickListener = connection -> presenter.showConnectionDetails(this, connection);
            RecyclerView listConnection = rootView.findViewById(R.id.list_connection);
            listConnection.setAdapter(adapter);
        }
        ConnectionAdapter connectionAdapter = adapter;
        List<Connection> oldList = connectionAdapter.connections;
        // A fresh list is built each time, so the adapter's previous list stays intact as the old
        // side of the diff.
        ArrayList<Connection> newList = new ArrayList<>();
        if (connectionList != null) {
            for (int i = 0; i < connectionList.getCount(); i++) {
                newList.add(connectionList.getConnection(i));
            }
        }
        // The new list is stored before dispatching so that rows rebound during the update read
        // the new data.
        connectionAdapter.connections = newList;
        // The first list has nothing to diff against, so all rows are bound at once; later, old
        // [A, B, C] and new [B, C, D] that hold the same B and C instances yield a removal of A
        // and an insertion of D, with move detection on.
        if (oldList == null) {
            connectionAdapter.notifyDataSetChanged();
        } else {
            // animate the change between the old and the new connection list
            DiffUtil.calculateDiff(new ConnectionAdapter.DiffCallback(oldList, newList), true).dispatchUpdatesTo(new androidx.recyclerview.widget.AdapterListUpdateCallback(connectionAdapter));
        }
    }
}
