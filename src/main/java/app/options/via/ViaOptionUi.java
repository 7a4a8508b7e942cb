/*
 * Builds the option rows for vias, excluded stops (anti-vias) and the line filter of a connection
 * request, and hands every other option type to OptionViewBuilder. Each row is inflated once in
 * addDefinition and gets click listeners that forward the slot index to the public callback
 * fields. Each row also observes the request's live value, so bindViaList, bindAntiViaList or
 * bindLineFilterSummary redraw it. Delete buttons edit the request held by the view model, and
 * resetOption clears the matching request fields.
 */
package app.options.via;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.connection.ConnectionRequest;
import app.connection.details.OptionViewBuilder;
import app.core.AppConfig;
import app.events.request.ConnectionRequestBase;
import app.events.request.ObservableState;
import app.util.AppUtils;

import de.talnolor.android.R;
import de.talnolor.data.request.options.ui.OptionUiDefinition;
import de.talnolor.data.request.options.ui.OptionUiGroup;
import de.talnolor.ui.view.ComplexButton;
import de.talnolor.ui.view.ViaListView;

public class ViaOptionUi extends OptionViewBuilder<ConnectionRequest> {

    /**
     * The index callbacks are read only when a click happens, so they may be set after
     * addDefinition; while one is null, its clicks do nothing.
     */
    public ViaClickListener viaClickListener;
    public ViaClickListener antiViaClickListener;
    public ViaClickListener durationClickListener;
    /**
     * Unlike the index callbacks, this listener is attached when the line filter row is built, so
     * it must be set before addDefinition runs; a later change does not reach that button.
     */
    public View.OnClickListener lineFilterClickListener;

    public ViaOptionUi(Context context, ObservableState<ConnectionRequest> viewModel, LifecycleOwner owner, OptionUiGroup group) {
        super(context, owner, group, viewModel);
    }

    /**
     * Redraws each via slot from the request. A filled slot shows the stop name, a delete button
     * and an enabled duration with its stored value. An empty slot shows no text, hides delete,
     * and disables the duration with a value of 0. A null request leaves the list untouched, and
     * the vias and viaDurations arrays must hold at least getViaCount entries.
     */
    public void bindViaList(ViaListView viaListView, ConnectionRequest request) {
        if (request != null) {
            for (int i = 0; i < AppConfig.instance.getViaCount(); i++) {
                boolean isVisible = (request.vias[i] != null);
                viaListView.setViaInputText(i, isVisible ? request.vias[i].getName() : null);
                viaListView.setViaDeleteVisibility(i, isVisible ? View.VISIBLE : View.GONE);
                viaListView.setDurationEnabled(i, isVisible);
                viaListView.setDurationValue(i, isVisible ? request.viaDurations[i] : 0);
            }
        }
    }

    @Override
    public void addDefinition(ViewGroup parent, OptionUiDefinition optionUiDefinition) {
        switch (optionUiDefinition.getType()) {
            case Via: {
                // A configured count of 0 skips the row, so nothing is added to parent.
                int maxVias = AppConfig.instance.getViaCount();
                if (maxVias == 0) {
                    break;
                }
                ViewGroup group = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.haf_option_vialist, parent, false);
                ViaListView viaListView = group.findViewById(de.talnolor.common.R.id.via_list);
                viaListView.setMaxVias(maxVias);
                for (int i = 0; i < maxVias; i++) {
                    // The lambdas need an effectively final copy of the loop index, so each slot's
                    // listeners capture their own position.
                    final int finalI = i;
                    viaListView.setViaClickListener(i, v -> {
                        if (viaClickListener != null) {
                            viaClickListener.onClick(finalI);
                        }
                    });
                    viaListView.setDurationClickListener(i, v -> {
                        if (durationClickListener != null) {
                            durationClickListener.onClick(finalI);
                        }
                    });
                    viaListView.setViaDeleteListener(i, new ViaAndDurationClearListener(i));
                }
                // Observing with owner ties redrawing to the owner's lifecycle; LiveData also
                // delivers the current value once the owner is active, so the list is filled
                // without a separate bind call.
                Observer<ConnectionRequest> viaListObserver = v -> bindViaList(viaListView, v);
                viewModel.liveValue.observe(owner, viaListObserver);
                TextView viaTypeInfo = group.findViewById(de.talnolor.common.R.id.text_via_address_info);
                if (viaTypeInfo != null) {
                    // The address hint is shown whenever the configured via type differs from
                    // STATION; with the preference unset, the default STATION keeps it hidden.
                    if (AppConfig.instance.preferences.getString("CONNECTION_OPTIONS_VIAS_TYPE", "STATION").compareTo("STATION") != 0) {
                        viaTypeInfo.setVisibility(View.VISIBLE);
                    }
                }
                parent.addView(group);
                break;
            }
            case Exclude: {
                int maxAntiVias = AppConfig.instance.getAntiViaCount();
                if (maxAntiVias == 0) {
                    break;
                }
                // Unlike the via row, the anti-via layout's root view is itself the ViaListView,
                // and anti-vias have no duration controls.
                ViaListView antiViaListView = (ViaListView) LayoutInflater.from(context).inflate(R.layout.haf_option_antivialist, parent, false);
                antiViaListView.setMaxVias(maxAntiVias);
                for (int i = 0; i < maxAntiVias; i++) {
                    final int finalI = i;
                    antiViaListView.setViaClickListener(i, v -> {
                        if (antiViaClickListener != null) {
                            antiViaClickListener.onClick(finalI);
                        }
                    });
                    antiViaListView.setViaDeleteListener(i, new ViaDeleteListener(i));
                }
                Observer<ConnectionRequest> antiViaObserver = v -> bindAntiViaList(antiViaListView, v);
                viewModel.liveValue.observe(owner, antiViaObserver);
                parent.addView(antiViaListView);
                break;
            }
            case LineFilter: {
                // The line filter row exists only when this flag is set; it defaults to off.
                if (!AppConfig.instance.getBoolean("CONN_OPTIONS_ENABLE_LINE_FILTER", false)) {
                    break;
                }
                ComplexButton button = (ComplexButton) LayoutInflater.from(context).inflate(R.layout.haf_option_linefilter, parent, false);
                button.setOnClickListener(lineFilterClickListener);
                Observer<ConnectionRequest> lineFilterObserver = v -> bindLineFilterSummary(button, v);
                viewModel.liveValue.observe(owner, lineFilterObserver);
                parent.addView(button);
                break;
            }
            default: {
                super.addDefinition(parent, optionUiDefinition);
            }
        }
    }

    @Override
    public void resetOption(OptionUiDefinition optionUiDefinition, ConnectionRequest request) {
        // Each case only edits the request passed in; nothing here writes it back to the view
        // model.
        switch (optionUiDefinition.getType()) {
            case Via: {
                // Reset all vias
                request.clearVias();
                break;
            }
            case Exclude: {
                // Reset all anti-vias
                for (int i = 0; i < request.antiVias.length; i++) {
                    request.antiVias[i] = null;
                }
                break;
            }
            case LineFilter: {
                // With no lines, bindLineFilterSummary shows an empty summary for a non-null
                // request.
                request.lineFilterLines = null;
                request.lineFilterInclusive = true;
                break;
            }
            default: {
                super.resetOption(optionUiDefinition, request);
            }
        }

    }
    /**
     * Works like bindViaList for excluded stops, without durations, and returns early on a null
     * request or view. The antiVias array must hold at least getAntiViaCount entries.
     */
    public void bindAntiViaList(ViaListView antiViaListView, ConnectionRequest connectionRequest) {
        if (connectionRequest == null || antiViaListView == null) {
            return;
        }

        int maxAntiVias = AppConfig.instance.getAntiViaCount();

        for (int i = 0; i < maxAntiVias; i++) {
            boolean isVisible = (connectionRequest.antiVias[i] != null);
            antiViaListView.setViaInputText(i, isVisible ? connectionRequest.antiVias[i].getName() : null);
            antiViaListView.setViaDeleteVisibility(i, isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void bindLineFilterSummary(ComplexButton lineFilterButton, ConnectionRequest connectionRequest) {
        Context context = this.context;
        String summary = "";
        if (connectionRequest == null) {
            summary = context.getString(de.talnolor.common.R.string.haf_option_line_filter_default);
        } else if (connectionRequest != null && connectionRequest.lineFilterLines != null && connectionRequest.lineFilterLines.length != 0) {
            summary = (connectionRequest.lineFilterInclusive ? context.getString(de.talnolor.common.R.string.haf_option_line_filter_inclusive) : context.getString(de.talnolor.common.R.string.haf_option_line_filter_exclusive)) + " " + context.getString(de.talnolor.common.R.string.haf_option_line_filter_label) + " " + AppUtils.joinStrings(connectionRequest.lineFilterLines, ",");
        }
        lineFilterButton.setSummaryText(summary);

    }

    public interface ViaClickListener {
        void onClick(int position);
    }

    /**
     * Delete handler for one anti-via slot: it takes the request from the view model, nulls that
     * slot and stores the same request back with setValue.
     */
    public class ViaDeleteListener implements View.OnClickListener {
        public int position;

        public ViaDeleteListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The request is used without a null check, so the view model must hold a value when
            // delete is clicked.
            ConnectionRequest request = viewModel.getValue();
            request.antiVias[position] = null;
            viewModel.setValue(request);
        }
    }

    /**
     * Delete handler for one via slot: besides removing the stop, it resets that slot's duration
     * to 0, then writes the request back with setValue.
     */
    public class ViaAndDurationClearListener implements View.OnClickListener {
        public int position;

        public ViaAndDurationClearListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            ConnectionRequest request = viewModel.getValue();
            request.vias[position] = null;
            request.viaDurations[position] = 0;
            viewModel.setValue(request);
        }
    }
}
