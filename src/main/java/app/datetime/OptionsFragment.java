/*
 * Base for option screens that edit a connection request. Subclasses supply the option group,
 * which gives title and tracking key, and the controller, whose view model holds the edited copy
 * while the ObservableState holds the committed options. saveOptions copies the edited value into
 * the state, and finishWithResult navigates back to the parent. Back goes through confirmCancel,
 * which either saves at once or asks before discarding changes, depending on config. Reset,
 * refresh and web links for option info are wired in onAttach and onCreateView.
 */
package app.datetime;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.base.BaseFragment;
import app.ui.base.WebFragment;
import app.core.AppConfig;
import app.core.Navigator;
import app.events.request.ConnectionRequestBase;
import app.events.request.ObservableState;
import app.util.AppUtils;
import app.net.http.UrlBuilder;
import app.connection.details.OptionViewBuilder;
import app.common.ViewUtilsKt;

import de.talnolor.app.menu.actions.RefreshMenuAction;
import de.talnolor.common.R;
import de.talnolor.data.request.options.ui.OptionUiGroup;
import de.talnolor.tracking.Webbug;
import app.core.TalnolorBaseActivity;

public abstract class OptionsFragment<RP extends ConnectionRequestBase> extends BaseFragment {
    public BaseFragment parentFragment;
    /**
     * Committed options; edits stay in the controller's view model until saveOptions copies them
     * here.
     */
    public ObservableState<RP> options;
    public OptionViewBuilder<RP> optionsController;

    public abstract OptionViewBuilder<RP> createController(Context context);

    /**
     * Called again on each attach and each resume.
     */
    public abstract OptionUiGroup createOptionGroup(Context context);

    /**
     * The default refresh does nothing and canRefresh returns false, so neither the refresh menu
     * item nor pull-to-refresh is offered unless a subclass overrides both.
     */
    public void refresh() {
    }

    public boolean canRefresh() {
        return false;
    }

    public OptionsFragment(BaseFragment parentFragment, ObservableState<RP> options) {
        this.parentFragment = parentFragment;
        this.options = options;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setTitleText(AppUtils.getStringResource(context, createOptionGroup(context).getNameId(), R.string.haf_options));
        // The controller is created only once and kept across re-attach, so the edits in its view
        // model are kept too.
        if (this.optionsController == null) {
            this.optionsController = createController(context);
            this.optionsController.urlListener = new OptionsCallback();
        }
        // Back goes through confirmCancel instead of leaving directly.
        this.backAction = this::confirmCancel;
        if (AppConfig.instance.isRequestOptionsResetEnabled()) {
            addMenuAction(R.string.haf_reset, 0, this::resetOptions);
        }
        // The refresh item appears only when the subclass can refresh and the config selects
        // hybrid or button refresh.
        if (canRefresh() && AppConfig.instance.isHybridOrButtonRefresh()) {
            addMenuItem(new RefreshMenuAction(5, this::refresh));
        }
    }

    @Override
    public void setupResumedState() {
        super.setupResumedState();
        // requireContext and requireActivity throw when detached; a null tracking key skips
        // tracking.
        String trackingKey = createOptionGroup(requireContext()).getTrackingKey();
        if (trackingKey != null) {
            Webbug.trackScreen(requireActivity(), trackingKey);
        }
    }

    public final void confirmCancel() {
        // With DISABLE_ACCEPT_IN_OPTIONS true, which is also the fallback when unset, back saves
        // the edits and leaves, matching the hidden save button; otherwise unsaved changes prompt
        // first.
        if (AppConfig.instance.getBoolean("DISABLE_ACCEPT_IN_OPTIONS", true)) {
            saveOptions();
            finishWithResult();
        } else if (hasUnsavedChanges()) {
            // Yes leaves without calling saveOptions, so the edits are dropped; No only closes the
            // dialog.
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.haf_options_confirm_cancel)
                    .setPositiveButton(de.talnolor.android.R.string.haf_yes, (dialog, which) -> {
                        dialog.dismiss();
                        finishWithResult();
                    })
                    .setNegativeButton(de.talnolor.android.R.string.haf_no, null)
                    .show();
        } else {
            finishWithResult();
        }
    }

    @Override
    public boolean isMenuDisabled() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_options, container, false);
        ViewGroup optionsContainer = view.findViewById(R.id.layout_options_container);
        if (optionsContainer != null) {
            // Builds the option views for the controller's root group into the container.
            optionsController.addChildren(optionsContainer, optionsController.rootGroup);
        }
        Button saveButton = view.findViewById(R.id.button_save);
        if (saveButton != null) {
            if (AppConfig.instance.getBoolean("DISABLE_ACCEPT_IN_OPTIONS", true)) {
                saveButton.setVisibility(View.GONE);
            }
            saveButton.setOnClickListener(v -> {
                saveOptions();
                finishWithResult();
            });
        }
        setupSwipeRefresh(view.findViewById(R.id.swipe_refresh));
        return view;
    }

    public RP currentOptions() {
        return optionsController.viewModel.getValue();
    }

    public boolean hasUnsavedChanges() {
        // Changes are found by comparing the hash codes of the edited and committed options, so
        // equal hashes count as no change.
        return currentOptions().hashCode() != this.options.getValue().hashCode();
    }

    public void resetOptions() {
        OptionViewBuilder<RP> builder = this.optionsController;
        // The root group is reset inside the current edited object, and that same object is then
        // stored back into the view model.
        RP value = builder.viewModel.getValue();
        builder.resetGroup(builder.rootGroup, value);
        builder.viewModel.setValue(value);
    }

    public final void finishWithResult() {
        // Leaves in back mode toward the parent fragment; this does not save.
        getNavigator().navigateTo(this.parentFragment, this, TalnolorBaseActivity.MODE_BACK);
    }

    public void saveOptions() {
        this.options.setValue(currentOptions());
    }

    public void setupSwipeRefresh(SwipeRefreshLayout swipeRefresh) {
        if (swipeRefresh != null) {
            ViewUtilsKt.setSwipeRefreshColors(swipeRefresh);
            // Pull-to-refresh is enabled only for refreshable subclasses in pull or hybrid mode;
            // the listener is attached either way.
            swipeRefresh.setEnabled(canRefresh() && AppConfig.instance.isRefreshModePullOrHybrid());
            swipeRefresh.setOnRefreshListener(this::refresh);
        }
    }

    public class OptionsCallback implements OptionViewBuilder.UrlClickListener {

        @Override
        public void onUrlClick(String url, String header) {
            // The <BASE_URL> placeholder is replaced by the configured base URL, or by an empty
            // string when none is stored.
            String avtivOptionsUrl = url.replace("<BASE_URL>", AppConfig.instance.preferences.getString("CONN_OPTIONS_IV_HEADER_BASE_URL", ""));
            String resolvedUrl = UrlBuilder.resolveUrl(getContext(), avtivOptionsUrl);
            Navigator navigator = getNavigator();
            // The current top screen is given to the web fragment and is also the source of the
            // forward navigation.
            WebFragment webFragment = new WebFragment(navigator.getTopScreen(true), resolvedUrl, header, false);
            navigator.navigateTo(webFragment, navigator.getTopScreen(true), TalnolorBaseActivity.MODE_FORWARD);
        }
    }
}
