package app.location.lines;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ThreadPool;
import app.core.AppComponents;
import app.fenlaza.StationTableData;
import app.fenlaza.TariffLoadTask;
import app.ui.base.BaseFragment;

import de.talnolor.common.R;
import de.talnolor.data.Location;
import de.talnolor.ui.view.CustomListView;

/**
 * The info tab of a stop: the lines that serve it by product group (a tap on a line opens its
 * line information), the stop's network plans, and its tariffs with the tariff info button.
 * It follows the stop of the board's data: a new stop reloads lines, plans and tariffs.
 */
public class LocationInfoFragment extends BaseFragment {
    /** The activity's components; taken on attach when not given. */
    public AppComponents hostActivity;
    public final BaseFragment parentScreen;
    public final StationTableData viewModel;
    public Location currentLocation;
    public LocationProductsAdapter productsAdapter;
    public NetworkPlanAdapter lineListAdapter;
    public View linesSection;
    public Button tariffInfoButton;
    public RecyclerView tariffList;
    /** The stop whose tariffs were loaded last. */
    public Location tariffLocation;

    public LocationInfoFragment(AppComponents hostActivity, BaseFragment parentScreen, StationTableData viewModel) {
        this.hostActivity = hostActivity;
        this.parentScreen = parentScreen;
        this.viewModel = viewModel;
        this.currentLocation = viewModel.locationLive.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (hostActivity == null) {
            hostActivity = appComponents;
        }
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        ScrollView scroll = new ScrollView(requireContext());
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        scroll.addView(content);

        productsAdapter = new LocationProductsAdapter(requireContext(), new LineStatusHandler());
        CustomListView productsList = new CustomListView(requireContext());
        productsList.setAdapter(productsAdapter);
        content.addView(productsList);

        LinearLayout lines = new LinearLayout(requireContext());
        lines.setOrientation(LinearLayout.VERTICAL);
        TextView linesHeader = new TextView(requireContext());
        linesHeader.setText(R.string.haf_nav_title_network_map);
        lines.addView(linesHeader);
        lineListAdapter = new NetworkPlanAdapter(requireContext(), this);
        CustomListView plansList = new CustomListView(requireContext());
        plansList.setAdapter(lineListAdapter);
        lines.addView(plansList);
        lines.setVisibility(View.GONE);
        linesSection = lines;
        content.addView(lines);

        tariffInfoButton = new Button(requireContext());
        tariffInfoButton.setVisibility(View.GONE);
        tariffInfoButton.setOnClickListener(v -> {
            if (viewModel.tariffState.tariffInfo.getValue() != null) {
                app.util.AppUtils.handleUrlAction(requireContext(), viewModel.tariffState.tariffInfo.getValue(), getNavigator(), hostActivity, "locationinfo-tariffinfo-pressed");
            }
        });
        content.addView(tariffInfoButton);
        tariffList = new RecyclerView(requireContext());
        tariffList.setLayoutManager(new LinearLayoutManager(requireContext()));
        tariffList.setVisibility(View.GONE);
        content.addView(tariffList);

        // currentLocation is taken before the reload reads it.
        viewModel.locationLive.observe(getViewLifecycleOwner(), location -> currentLocation = location);
        viewModel.locationLive.observe(getViewLifecycleOwner(), new StationChangeHandler(this));
        viewModel.stateHolder.loading.observe(getViewLifecycleOwner(), new ProgressObserver(this));
        viewModel.tariffState.tariffItems.observe(getViewLifecycleOwner(), new AdapterObserver(this, tariffList));
        viewModel.tariffState.tariffInfo.observe(getViewLifecycleOwner(), new TextObserver(this, tariffInfoButton));
        viewModel.tariffState.showTariffs.observe(getViewLifecycleOwner(),
                show -> tariffList.setVisibility(show != null && show ? View.VISIBLE : View.GONE));
        viewModel.tariffState.showTariffInfo.observe(getViewLifecycleOwner(),
                show -> tariffInfoButton.setVisibility(show != null && show ? View.VISIBLE : View.GONE));
        return scroll;
    }

    /** Shows the network plans of the stop. */
    public void reloadLines(Location location) {
        new LinesObserver(this).onChanged(location);
    }

    /**
     * Shows the lines of the stop and loads its tariffs in the background, once a stop: the load
     * posts the stop again, which comes back here.
     */
    public void reloadProducts(Location location) {
        new LocationChangeObserver(this).onChanged(location);
        if (location != null && location != tariffLocation) {
            tariffLocation = location;
            ThreadPool.executor.execute(new TariffLoadTask(viewModel.contextHolder, location, hostActivity));
        }
    }

    /** Taps on a line go to its line information (see LineStatusExpandAdapter). */
    public class LineStatusHandler implements LineStatusExpandAdapter.LineStatusListener {
        public final LocationInfoFragment this$0 = LocationInfoFragment.this;
    }
}
