/*
 * Inflates the tariff overview screen and wires it to a TariffViewModel. The loading flag drives
 * the progress bar and list visibility. Each new connection and request pair rebuilds the tariff
 * groups in the adapter and binds the connection header. The click handler for tariff entries is
 * fixed when the view is created, from whatever pair the view model already holds. Nothing here
 * assigns viewModel; if it is still null at onCreateView, no observers are attached and the list
 * stays empty.
 */
package app.tariff;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ViewUtilsKt;
import app.connection.ConnectionRequest;
import app.push.subscription.Connection;
import app.push.subscription.PushAboOptions;
import app.ui.base.BaseFragment;
import app.ui.base.BindingFragment;
import app.util.AppUtils;

import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.ConnectionView;

import java.util.List;

/**
 * Fragment for showing all tariffs for one connection.
 */
public class TariffOverviewFragment extends BindingFragment {

    public BaseFragment tariffRepository;
    public TariffViewModel viewModel;
    public ConnectionView connectionView;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;

    public TariffOverviewAdapter adapter;

    @Override
    public void setupResumedState() {
        super.setupResumedState();
        // Reports the screen to tracking each time the resumed state is set up.
        Webbug.trackScreen(getActivity(), "tariffgroup-overview");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        requestMenuSetup();
        setPendingPush(tariffRepository);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_tariff_infobox_list, container, false);

        connectionView = root.findViewById(de.talnolor.common.R.id.connection_tariff_infobox_list);
        progressBar = root.findViewById(de.talnolor.common.R.id.progress_load_tariffs);
        recyclerView = root.findViewById(de.talnolor.common.R.id.list_tariff_infobox_groups);

        // Tariff entries get a click handler only if the view model already holds a pair with both
        // a connection and a request. Otherwise clicks are ignored, and later pair updates do not
        // add a handler.
        adapter = new TariffOverviewAdapter(getContext(),
                viewModel != null && viewModel.tariffLiveData.getValue() != null && viewModel.tariffLiveData.getValue().first != null && viewModel.tariffLiveData.getValue().second != null ?
                        new TariffInfoBoxClickHandler(talnolorContext, getNavigator(),
                                viewModel.tariffLiveData.getValue().first, viewModel.tariffLiveData.getValue().second) : null);
        recyclerView.setAdapter(adapter);

        setTitleText(getResources().getString(de.talnolor.common.R.string.haf_nav_title_tariff_infobox_list));

        if (viewModel != null) {
            if (progressBar != null) {
                AppUtils.bindVisibleOrGone(progressBar, getViewLifecycleOwner(), viewModel.loadingLiveData);
            }

            // The list is shown only when loading is exactly false; null or true hides it.
            viewModel.loadingLiveData.observe(getViewLifecycleOwner(), isLoading -> ViewUtilsKt.setVisibleSimple(recyclerView, isLoading != null && !isLoading));

            // LiveData delivers an already set pair once the view lifecycle is started, so a
            // result set before view creation is still rendered.
            viewModel.tariffLiveData.observe(getViewLifecycleOwner(), this::onTariffsLoaded);
        }

        return root;
    }

    /**
     * Called when tariffs are loaded.
     *
     * @param pair Pair of Connection and ConnectionRequest
     */
    public void onTariffsLoaded(Pair<Connection, ConnectionRequest> pair) {
        // A null pair changes nothing on screen.
        if (pair == null) return;
        final Connection connection = pair.first;
        final ConnectionRequest connectionResult = pair.second;

        if (connection != null) {

            if (recyclerView != null && adapter != null) {
                PushAboOptions tariff = connection.getTariff();
                // A connection without a tariff leaves the list unchanged, but the header is still
                // bound below.
                if (tariff != null) {
                    TariffBuilder builder = new TariffBuilder();
                    List<TariffBuilder.TariffGroup> tariffGroups = builder.buildTariffInfoBoxes(
                            talnolorContext.getContext(), getNavigator(), tariff, connection);
                    adapter.setTariffs(tariffGroups, tariff.getMessages());
                    // Needed because setTariffs swaps the list without notifying the RecyclerView.
                    adapter.notifyDataSetChanged();
                }
            }

            // The header is bound only when a request is present as well as the connection.
            if (connectionView != null && connectionResult != null) {
                connectionView.setConnection(connectionResult, connection);
            }
        }
    }
}
