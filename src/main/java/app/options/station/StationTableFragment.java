/*
 * Options screen for a station-table request that either loads its option group lazily from a raw
 * resource or takes one passed in for a sub screen. createController wraps the current options in
 * a fresh state and builds a DirectionOptionView on it. It also creates the presenter that the
 * direction search uses later. Tapping an option group opens another instance of this fragment on
 * the controller's state.
 */
package app.options.station;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import app.common.options.OptionGroupLoader;
import app.connection.details.OptionViewBuilder;
import app.datetime.LocationSearchFragment;
import app.datetime.OptionsFragment;
import app.events.request.ObservableState;
import app.location.StationPresenter;
import app.options.direction.DirectionOptionView;
import app.stationinput.ConnectionRequest;
import app.ui.base.BaseFragment;

import de.talnolor.android.R;
import de.talnolor.data.request.options.ui.OptionUiGroup;

public class StationTableFragment extends OptionsFragment<ConnectionRequest> {

    /**
     * Set in createController; SearchClickListener passes it to the location search, so that
     * method must have run before the direction input is tapped.
     */
    public StationPresenter presenter;

    public StationTableFragment(BaseFragment parent, ObservableState<ConnectionRequest> state) {
        super(parent, state);
    }

    /**
     * Presetting the group makes createOptionGroup return it instead of loading the resource.
     */
    public StationTableFragment(BaseFragment parent, ObservableState<ConnectionRequest> state, OptionUiGroup group) {
        super(parent, state);
        optionGroup = group;
    }

    @Override
    public OptionViewBuilder<ConnectionRequest> createController(Context context) {
        ObservableState<ConnectionRequest> viewModel = new ObservableState<>(options.getValue(), ConnectionRequest::new);
        DirectionOptionView controller = new DirectionOptionView(context, viewModel, this, createOptionGroup(context));
        // Both listeners are assigned here so they are in place when the controller inflates its
        // rows.
        controller.groupListener = this::openStationOptions;
        controller.clickListener = new SearchClickListener();
        presenter = new StationPresenter(talnolorContext, this, viewModel, null);

        return controller;
    }

    /**
     * Open a sub screen where the options for a connection request can be modified.
     */
    public final void openStationOptions(@NonNull OptionUiGroup optionUiGroup) {
        final BaseFragment optionsFragment = new StationTableFragment(this, optionsController.viewModel, optionUiGroup);
        getNavigator().navigateTo(optionsFragment, this, 7);
    }

    public class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            LocationSearchFragment.LocationSearchBuilder builder =
                    new LocationSearchFragment.LocationSearchBuilder(requireContext(), StationTableFragment.this, presenter);
            // The builder's shared config object is edited before build, so these settings reach
            // the fragment that build creates.
            LocationSearchFragment.SearchConfig params = builder.config;
            params.requestCode = 300;
            params.isReadOnly = true;
            builder.config.hintText = requireContext().getString(de.talnolor.common.R.string.haf_hint_station);

            final BaseFragment locationSearch = builder.build();
            getNavigator().navigateTo(locationSearch, StationTableFragment.this, 7);
        }
    }

    public OptionUiGroup optionGroup = null;

    @Override
    public OptionUiGroup createOptionGroup(Context context) {
        if (optionGroup == null) {
            optionGroup = OptionGroupLoader.load(context, R.raw.haf_gui_station_table_options);
        }
        return optionGroup;
    }

}
