/*
 * Connection options screen that edits a ConnectionRequest through a via-aware option controller.
 * When profiles are enabled in config and on this instance, it lets the user pick, save or replace
 * stored option profiles. Edits go either straight into the shared options state or into a copy
 * that is written back on save, depending on config. Inner listeners open location search, a
 * duration picker, the line filter and the profile screens through the navigator. Profile changes
 * from the store reach onProfileChanged, which rebuilds the request and keeps the user's start,
 * time, products and vias.
 */
package app.connection.overview;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.main.util.live.LiveEvent;
import app.main.util.live.SingleLiveEvent;
import app.common.options.OptionGroupLoader;
import app.connection.details.OptionViewBuilder;
import app.connection.summary.ContextHolder;
import app.connection.summary.StationInfoViewModel;
import app.core.AppConfig;
import app.datetime.DurationPickerDialog;
import app.datetime.LineFilterScreen;
import app.datetime.NewProfileFragment;
import app.datetime.OptionsFragment;
import app.datetime.ProfileListFragment;
import app.datetime.LocationSearchFragment.LocationSearchBuilder;
import app.events.request.ObservableState;
import app.events.request.RequestError;
import app.events.request.LocationChangeListener;
import app.connection.ConnectionRequest;
import app.history.HistoryStore;
import app.options.via.ViaOptionUi;
import app.storage.profile.Profile;
import app.storage.profile.ProfileStore;
import app.ui.base.BaseFragment;
import app.util.AppUtils;

import de.talnolor.common.R;
import de.talnolor.data.request.options.ui.OptionUiGroup;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.ComplexButton;

import java.lang.ref.WeakReference;
import app.core.TalnolorBaseActivity;

public class ProfileOptionsFragment extends OptionsFragment<ConnectionRequest> {
    /**
     * Per-instance switch; profile features also need the app config flag, as combined in
     * isProfileEnabled.
     */
    public boolean profileEnabled = false;

    public ComplexButton profileSelectButton;
    public HistoryStore historyStore;

    public final LocationChangeListener resultListener;
    public OptionUiGroup optionGroup;
    /**
     * Profile currently applied to the options, taken from the store at construction;
     * onProfileChanged compares incoming profiles against it, and null means none.
     */
    public Profile profile;

    public ProfileOptionsFragment(BaseFragment planner, ObservableState<ConnectionRequest> options, LocationChangeListener listener, OptionUiGroup group) {
        super(planner, options);
        resultListener = listener;
        optionGroup = group;
        profile = AppUtils.getProfileStore().getCurrentProfile();

    }

    @Override
    public boolean canRefresh() {
        // Pull-to-refresh is offered only when profiles are enabled and the store holds at least
        // one profile.
        return isProfileEnabled() && AppUtils.getProfileStore().hasProfiles();
    }

    @Override
    public void refresh() {
        if (canRefresh()) {
            AppUtils.getProfileStore().reloadProfiles();
        }
    }

    @Override
    public void resetOptions() {
        // Clears the active profile only when profiles are on. It then resets every option under
        // the controller's root group on the current request and republishes the request, so
        // observers see the reset values.
        if (profileEnabled && isProfileEnabled()) {
            AppUtils.getProfileStore().setCurrentProfile(null);
        }
        OptionViewBuilder<ConnectionRequest> controller = optionsController;
        ConnectionRequest request = controller.viewModel.getValue();
        controller.resetGroup(controller.rootGroup, request);
        controller.viewModel.setValue(request);
    }

    @Override
    public void saveOptions() {
        ConnectionRequest request = currentOptions();
        request.reset();

        optionsController.viewModel.setValue(request);
        // hasChanged is read before super.saveOptions runs. The location listener hears of an
        // ANY-source change only when it was true and a listener exists; openProfileOptions passes
        // none.
        boolean hasChanged = hasUnsavedChanges();

        super.saveOptions();

        if (hasChanged && resultListener != null) {
            resultListener.onLocationChanged(LocationChangeListener.LocationSource.ANY);
        }
    }

    @Override
    public void setupSwipeRefresh(SwipeRefreshLayout swipeRefresh) {
        super.setupSwipeRefresh(swipeRefresh);

        final SwipeRefreshLayout refresh = swipeRefresh;

        if (refresh != null) {
            // Loading state is observed only when refreshing is possible, bound to the view
            // lifecycle; a null loading value counts as not refreshing.
            final LiveData<Boolean> isLoading = canRefresh() ? AppUtils.getProfileStore().isLoading() : null;
            if (isLoading != null) {
                isLoading.observe(getViewLifecycleOwner(), loading -> refresh.setRefreshing(loading != null && loading));
            }
        }
    }

    public final boolean isProfileEnabled() {
        return profileEnabled && AppConfig.instance.isConnOptionsProfilesEnabled();
    }

    @Override
    public OptionViewBuilder createController(Context context) {
        // Edit a copy of the options unless changes apply immediately
        ObservableState<ConnectionRequest> tempState;
        if (AppConfig.instance.isOptionsUpdateImmediately()) {
            tempState = options;
        } else {
            // The copy is created with a function that clones values through the ConnectionRequest
            // copy constructor.
            tempState = new ObservableState<>(options.getValue(), value -> new ConnectionRequest(value));
        }

        ViaOptionUi viaController = new ViaOptionUi(context, tempState, this, createOptionGroup(context));
        // Nested option groups open as a new ProfileOptionsFragment. Vias and anti-vias share one
        // listener class, told apart by its flag.
        viaController.groupListener = this::openProfileOptions;

        viaController.viaClickListener = new ViaInputListener(false);
        viaController.durationClickListener = new ViaDurationListener();
        viaController.antiViaClickListener = new ViaInputListener(true);
        viaController.lineFilterClickListener = new RequestClickListener();

        // Built on the same state the controller edits; ViaInputListener passes this store to the
        // location search builder.
        historyStore = new HistoryStore(context, getNavigator(), this, tempState, null);

        return viaController;
    }

    @Override
    public OptionUiGroup createOptionGroup(Context context) {
        // The option group is loaded from the raw resource only when none was passed in, and it is
        // then kept for later calls.
        if (optionGroup == null) {
            optionGroup = OptionGroupLoader.load(context, de.talnolor.android.R.raw.haf_gui_connection_options);
        }
        return optionGroup;
    }

    /**
     * Opens a minute picker for the via in the given slot and writes the chosen duration back into
     * that slot.
     */
    public class ViaDurationListener implements ViaOptionUi.ViaClickListener {

        @Override
        public void onClick(int position) {
            String message = requireContext().getString(R.string.haf_via_duration_title);
            // The slot number is shown 1-based and only when more than one via is configured;
            // position 1 appends " 2".
            if (AppConfig.instance.getViaCount() > 1) {
                message += " " + (position + 1);
            }
            ConnectionRequest request = ProfileOptionsFragment.this.currentOptions();
            int initialValue = request.viaDurations[position];

            // Defaults are a 5999-minute maximum and a 1-minute step when not configured.
            int maxValue = AppConfig.instance.preferences.getInt("VIA_DURATION_MAX", 5999);
            int step = AppConfig.instance.preferences.getInt("VIA_DURATION_STEP", 1);

            DurationPickerDialog dialog = new DurationPickerDialog();
            dialog.message = message;
            dialog.selectedMinutes = initialValue;
            dialog.maxMinutes = maxValue;
            dialog.minuteStep = step;
            // The callback writes into the request captured when the dialog opened, not into one
            // fetched when a value is picked.
            dialog.listener = minutes -> applyViaDuration(request, position, minutes);
            dialog.createDialog(requireActivity()).show();
        }

        public void applyViaDuration(ConnectionRequest request, int position, int minutes) {
            // The array is changed in place, and then the same request is republished so observers
            // are notified.
            request.viaDurations[position] = minutes;
            optionsController.viewModel.setValue(request);
        }
    }

    /**
     * Opens location search for a via slot, or for an anti-via slot when antiVia is true.
     */
    public class ViaInputListener implements ViaOptionUi.ViaClickListener {
        public final boolean antiVia;

        public ViaInputListener(boolean antiVia) {
            this.antiVia = antiVia;
        }

        @Override
        public void onClick(final int position) {
            // Only regular vias are tracked, with a 1-based type such as "via1" for position 0.
            if (!antiVia) {
                Webbug.trackEvent("tripplanner-via-pressed", new Webbug.KeyValue("type", "via" + (position + 1)));
            }
            LocationSearchBuilder builder = new LocationSearchBuilder(requireContext(), ProfileOptionsFragment.this, historyStore);
            // The base code for via or anti-via plus the slot index, e.g. CODE_VIA + 2 for the
            // third via, carries both kind and slot in one code.
            builder.config.requestCode = (antiVia ? HistoryStore.CODE_ANTI_VIA : HistoryStore.CODE_VIA) + position;
            builder.config.favoritesEnabled = false;

            // Search is limited to stations when the config value is "STATION", which is also the
            // default.
            boolean stationOnly = "STATION".equals(AppConfig.instance.getStringWithDefault("CONNECTION_OPTIONS_VIAS_TYPE", "STATION"));
            builder.config.stationOnly = stationOnly;
            String hint = requireContext().getString(R.string.haf_hint_via_input);
            builder.config.hintText = hint;

            ConnectionRequest request = currentOptions();
            // Prefills the search with the name of the location already in the chosen slot, if
            // there is one.
            if (antiVia && request.antiVias[position] != null) {
                String via = request.antiVias[position].getName();
                builder.config.initialText = via;
            } else if (!antiVia && request.vias[position] != null) {
                String via = request.vias[position].getName();
                builder.config.initialText = via;
            }

            BaseFragment fragment = builder.build();
            fragment.setTitleText(requireContext().getString(R.string.haf_hint_via_input));
            getNavigator().navigateTo(fragment, ProfileOptionsFragment.this, TalnolorBaseActivity.MODE_FORWARD);
        }
    }

    /**
     * Takes a snapshot of the current options as a new Profile. If a profile is active, a dialog
     * asks about replacing it; otherwise the naming screen opens directly.
     */
    public class SaveProfileClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final Profile profile = new Profile(currentOptions());
            if (AppUtils.getProfileStore().hasCurrentProfile()) {
                final ProfileStore store = AppUtils.getProfileStore();
                Profile currentProfile = store.getCurrentProfile();
                if (currentProfile != null) {
                    // An unnamed profile is shown in the message by a placeholder string.
                    String profileName = TextUtils.isEmpty(currentProfile.name) ? requireContext().getString(R.string.haf_option_active_profile_noname) : currentProfile.name;
                    String message = requireContext().getString(R.string.haf_profiles_replace_message, profileName);

                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setTitle(R.string.haf_profiles_replace_title);

                    builder.setMessage(message);

                    final Profile finalCurrentProfile = currentProfile;
                    // The positive button (replace false) overwrites the current profile in place.
                    // The negative button (replace true) goes to saveProfile's naming screen for a
                    // new profile.
                    builder.setPositiveButton(R.string.haf_profiles_replace_positive, new ReplaceDialogClickListener(this, false, profile, finalCurrentProfile, store));
                    builder.setNegativeButton(R.string.haf_profiles_replace_negative, new ReplaceDialogClickListener(this, true, profile, finalCurrentProfile, store));

                    builder.show();
                }
            } else {
                saveProfile(profile);
            }
        }

        /**
         * Opens the new-profile screen with a view model built from the profile and the current
         * request, using the application context.
         */
        public final void saveProfile(Profile profile) {
            ConnectionRequest currentRequest = currentOptions();
            StationInfoViewModel model = new StationInfoViewModel(profile, new ContextHolder(requireContext().getApplicationContext()), currentRequest);

            NewProfileFragment fragment = new NewProfileFragment();
            fragment.parentFragment = ProfileOptionsFragment.this;
            fragment.viewModel = model;
            getNavigator().navigateTo(fragment, ProfileOptionsFragment.this, TalnolorBaseActivity.MODE_FORWARD);

        }

        /**
         * Used by the dialog listener for its toast; getContext returns null once the fragment is
         * detached.
         */
        Context fragmentContext() {
            return ProfileOptionsFragment.this.getContext();
        }
    }

    /**
     * Holds the save listener only through a weak reference, so the dialog does not keep the
     * fragment alive; a click does nothing after it is collected.
     */
    public static class ReplaceDialogClickListener implements DialogInterface.OnClickListener {
        public final boolean replace;
        public final WeakReference<SaveProfileClickListener> owner;
        public final Profile profile;
        public final Profile currentProfile;

        public final ProfileStore profileStore;

        public ReplaceDialogClickListener(SaveProfileClickListener context, boolean replace, final Profile profile, final Profile currentProfile, final ProfileStore profileStore) {
            this.replace = replace;
            owner = new WeakReference<>(context);
            this.profile = profile;
            this.currentProfile = currentProfile;
            this.profileStore = profileStore;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            SaveProfileClickListener listener = owner.get();
            if (listener == null) {
                return;
            }
            // With replace true the naming flow starts for a new profile. With false the current
            // profile's request is overwritten by a copy, then saved, made current and confirmed
            // with a toast.
            if (replace) {
                listener.saveProfile(profile);
            } else {
                ConnectionRequest request = profile.request;
                // The snapshot profile must carry a request; without one an
                // IllegalArgumentException is thrown before anything is saved.
                if (request == null) {
                    throw new IllegalArgumentException("RequestParams d\u00fcrfen nicht null sein!");
                }
                currentProfile.request = new ConnectionRequest(request, 351);
                profileStore.saveProfile(currentProfile, true);
                profileStore.setCurrentProfile(currentProfile);

                Toast.makeText(listener.fragmentContext(), R.string.haf_profiles_saved_message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class ClearProfileClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            // Opens the profile list. The local profile is cleared before the selection is set, so
            // when the store reports the change, onProfileChanged treats any non-null selection as
            // new and applies it.
            BaseFragment fragment = new ProfileListFragment(talnolorContext, ProfileOptionsFragment.this, newProfile -> {
                profile = null;
                AppUtils.getProfileStore().setCurrentProfile(newProfile);
            });
            getNavigator().navigateTo(fragment, ProfileOptionsFragment.this, TalnolorBaseActivity.MODE_FORWARD);
        }
    }

    public final void openProfileOptions(OptionUiGroup group) {
        // The nested screen shares this fragment's view model, so its edits appear here; it gets
        // no location listener.
        ProfileOptionsFragment fragment = new ProfileOptionsFragment(this, optionsController.viewModel, null, group);
        getNavigator().navigateTo(fragment, this, TalnolorBaseActivity.MODE_FORWARD);
    }

    public void onProfileChanged(Profile newProfile) {
        // An update is needed when going from no profile to one, or when the store judges the old
        // and new profiles different.
        boolean needsUpdate = profile == null ? newProfile != null : !AppUtils.isSameProfile(profile, newProfile);
        if (needsUpdate) {
            ConnectionRequest currentRequest = currentOptions();
            ConnectionRequest newRequest;
            if (newProfile != null) {
                // The profile's request is copied, then start, options, products, time and vias
                // with their durations are carried over from the user's current request.
                newRequest = new ConnectionRequest(newProfile.request);

                newRequest.start = currentRequest.start;
                newRequest.options = currentRequest.options;
                newRequest.setProducts(currentRequest.products, false);
                newRequest.requestTime = currentRequest.requestTime;

                newRequest.setVias(currentRequest.vias);
                // newRequest.viaDurations must be at least as long as currentRequest.vias for this
                // copy.
                for (int t = 0; t < currentRequest.vias.length; t++) {
                    int duration = currentRequest.viaDurations[t];
                    newRequest.viaDurations[t] = duration;
                }
            } else {
                // Without a profile, a fresh request is built from start, options, products and
                // time only, so vias are not carried over.
                newRequest = new ConnectionRequest(currentRequest.start, currentRequest.options, currentRequest.products, currentRequest.requestTime);
            }
            optionsController.viewModel.setValue(newRequest);
            profile = newProfile;
        }

        // The summary is null without a profile and a placeholder for an unnamed one.
        String summary;
        if (newProfile == null) {
            summary = null;
        } else {
            boolean noName = TextUtils.isEmpty(newProfile.name);
            if (noName) {
                summary = getString(R.string.haf_option_active_profile_noname);
            } else {
                summary = newProfile.name;
            }
        }
        // Reached through the profile-changes observer, which onCreateView registers only after
        // finding this button.
        profileSelectButton.setSummaryText(summary);
    }

    @Override
    public void markPaused() {
        resumed = false;
        // When options apply immediately, leaving the screen saves them.
        if (AppConfig.instance.isOptionsUpdateImmediately()) {
            saveOptions();
        }
    }

    public class RequestClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LineFilterScreen fragment = new LineFilterScreen(ProfileOptionsFragment.this, ProfileOptionsFragment.this.currentOptions(), optionsController.viewModel);
            getNavigator().navigateTo(fragment, ProfileOptionsFragment.this, TalnolorBaseActivity.MODE_FORWARD);
        }
    }

    @Override
    public boolean isMenuDisabled() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup baseView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        final View profiles = baseView.findViewById(R.id.stub_profiles);
        // The stub is inflated only when profiles are enabled. The instanceof test also fails once
        // the stub has been inflated and replaced in the hierarchy.
        if (isProfileEnabled() && (profiles instanceof ViewStub)) {
            ViewGroup profileView = (ViewGroup) ((ViewStub) profiles).inflate();
            profileSelectButton = profileView.findViewById(R.id.button_profile_select);
            if (profileSelectButton != null) {
                // Both observers are bound to the view's lifecycle. Every non-null error
                // event shows a short toast.
                AppUtils.getProfileStore().getProfileChanges().observe(getViewLifecycleOwner(), this::onProfileChanged);
                LiveEvent<RequestError> errorEvents = AppUtils.getProfileStore().getErrors();
                Observer<RequestError> errorObserver = error -> {
                    if (error != null) {
                        Toast.makeText(getContext(), AppUtils.getErrorText(getContext(), error), Toast.LENGTH_SHORT).show();
                    }
                };
                ((SingleLiveEvent<RequestError>) errorEvents).observe(getViewLifecycleOwner(), errorObserver);
                // The select button opens the profile list.
                profileSelectButton.setOnClickListener(new ClearProfileClickListener());
            }

            ComplexButton saveButton = profileView.findViewById(R.id.button_profile_save);
            // The save button is wired on its own, whether or not a select button was found.
            if (saveButton != null) {
                saveButton.setOnClickListener(new SaveProfileClickListener());
            }
        }
        return baseView;
    }
}
