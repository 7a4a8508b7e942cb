/*
 * Edits the line filter held in a connection request. The radio group writes inclusive or
 * exclusive mode straight into the request, and the text field holds comma-separated lines that
 * applyFilter writes back and publishes through the ObservableState. applyFilter runs on back
 * before the previous screen is pushed, and on pause when the line filter is enabled. It needs
 * filterInput, so onCreateView must have run first.
 */
package app.datetime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import app.ui.base.BaseFragment;
import app.util.AppUtils;
import app.core.AppConfig;
import app.events.request.ObservableState;
import app.connection.ConnectionRequest;

import de.talnolor.common.R;

public class LineFilterScreen extends BaseFragment {

    public EditText filterInput;
    public ConnectionRequest lineFilter;
    public ObservableState<ConnectionRequest> callback;


    public LineFilterScreen(BaseFragment screen, ConnectionRequest lineFilter, ObservableState<ConnectionRequest> callback) {
        this.lineFilter = lineFilter;
        this.callback   = callback;

        final Runnable applyAction = this::applyFilter;

        this.backAction = () -> pushFragmentAfter(applyAction, screen);
    }


    public final void applyFilter() {
        // Empty or missing text sets the list to null, not to an empty list. Text such as "S1,S2"
        // is split on commas by AppUtils.splitString.
        if (filterInput.getText() != null && filterInput.getText().length() > 0) {
            lineFilter.lineFilterLines = AppUtils.splitString(filterInput.getText().toString(), ",");
        } else {
            lineFilter.lineFilterLines = null;
        }
        callback.setValue(lineFilter);
    }

    @Override
    public void markPaused() {
        // Sets resumed itself instead of calling the superclass method.
        resumed = false;
        if ( AppConfig.instance.isLineFilterEnabled() ) {
            applyFilter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleText(requireContext().getString(R.string.haf_option_line_filter));

        ViewGroup rootView = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_option_line_filter, container, false);

        RadioGroup filterMode = rootView.findViewById(R.id.group_line_filter);
        // Preselects the radio button from the current mode before the listener is attached, so
        // this check does not trigger onFilterModeChanged.
        filterMode.check( lineFilter.lineFilterInclusive ? R.id.line_filter_include : R.id.line_filter_exclude);
        filterMode.setOnCheckedChangeListener(this::onFilterModeChanged);

        filterInput = rootView.findViewById(R.id.input_line_filter);

        // A null list leaves the field empty; otherwise the lines are joined with commas, matching
        // the split in applyFilter.
        if (lineFilter.lineFilterLines != null) {
            filterInput.setText(AppUtils.joinStrings(lineFilter.lineFilterLines, ","));
        }

        ImageButton resetFilterInput = rootView.findViewById(R.id.button_reset_line_filter);
        if ( resetFilterInput != null ) {
            resetFilterInput.setOnClickListener(v -> filterInput.setText(null));
        }

        return rootView;
    }


    public void onFilterModeChanged(RadioGroup radioGroup, int id) {
        lineFilter.lineFilterInclusive = (id == R.id.line_filter_include);
    }


    @Override
    public boolean isMenuDisabled() {
        return true;
    }

}
