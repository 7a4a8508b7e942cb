/*
 * Lets the user find a location by typing, by voice or by picking a result row, and hands the
 * chosen location to the listener in SearchConfig. LocationSearchBuilder fills the config and
 * adapter options. The fragment then places its input on screen, in the action bar or in a dialog.
 * Typed text reaches the view model through SearchTextWatcher, and the view model's LiveData feeds
 * the results adapter. Picks pass through handleLocation, which may refresh cached stops in the
 * background or route refine candidates to LocationsNearbyScreen, and then through
 * deliverLocation. Position requests start in setupResumedState and onStart and are cancelled in
 * markPaused and onStop.
 */
package app.datetime;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.common.LocationFetcher;
import app.common.PermissionUtils;
import app.common.ThreadPool;
import app.common.ViewUtilsKt;
import app.core.ActivityResultListener;
import app.core.AppConfig;
import app.core.HomeSettings;
import app.core.Navigator;
import app.data.location.Cache;
import app.data.location.CacheEntry;
import app.data.location.CacheRegistry;
import app.data.location.LocationHistoryStore;
import app.screen.toolbar.navigation.NavigationClickListener;

import app.hci.util.HciUtils;
import app.location.search.LocationSearchAdapter;
import app.location.search.LocationSearchAdapter.LocationAdapterOptions;
import app.location.search.LocationSearchAdapter.SetPointRunnable;
import app.location.search.LocationSearchListener;
import app.location.search.LocationSearchViewModel;
import app.net.http.HttpRequester;
import app.nfc.NfcTagDialog;
import helpers.android.prefs.edit.PrefsHelper;
import app.permission.ContactsPermissionChecker;
import app.permission.ContactsRationale;
import app.permission.LocationPermissionChecker;
import app.permission.LocationPermissionRequester;
import app.permission.PermissionChecker;
import app.permission.PermissionRequester;
import c.a.position.LocationListener;
import c.a.position.LocationProvider;
import c.a.position.LocationSample;
import app.core.position.config.PositionProviderConfig;
import app.push.subscription.StopInfo;
import app.home.HomeSelectListener;
import app.storage.SharedPrefsStorage;
import app.ui.base.BaseFragment;
import app.widget2.WidgetListener;

import com.google.android.material.snackbar.Snackbar;

import de.talnolor.common.R;
import de.talnolor.data.Location;
import de.talnolor.tracking.Webbug;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import app.core.TalnolorBaseActivity;

public class LocationSearchFragment extends BaseFragment
{
    /**
     * The listener and parent are fixed; the other settings are filled in before build.
     */
    public final SearchConfig config;
    /**
     * Only the constructor creates the adapter, so the same instance keeps its filter and point
     * across view recreations.
     */
    public final LocationSearchAdapter resultsAdapter;
    /**
     * Replaced on every onCreateView.
     */
    public LocationSearchListener viewModel;
    public ViewGroup rootView;
    public EditText searchInput;
    public ImageButton voiceButton, clearButton;
    public View progressView;
    /**
     * showProgress holds the last loading state for ToggleUpdater. inputInActionBar and
     * isLargeLayout are fixed in onAttach and decide where the input field goes.
     */
    public boolean showProgress, inputInActionBar, isLargeLayout;
    /**
     * The input layout shown as the action bar's custom view; it is only set when inputInActionBar
     * is true.
     */
    public ViewGroup appBarInputGroup;
    /**
     * Non-null only in the dialog variant; onCreateView and onStart branch on it.
     */
    public AlertDialog searchDialog;

    public PermissionChecker locationPermission;
    public PermissionChecker contactsPermission;
    /**
     * A pending fetch of the current position for a nearby row; a new pick or markPaused cancels
     * it.
     */
    public LocationFetcher locationTask;

    /**
     * The provider mode saved in onStart, which updateDirectionListener restores.
     */
    public int directionMode;
    /**
     * Null until onStart subscribes for direction updates.
     */
    public PositionProviderConfig directionRequest;
    /**
     * The subscription made in onStart; PositionListener cancels it on its first sample.
     */
    public LocationProvider.Registration locationSubscription;

    public LocationSearchFragment(LocationSearchBuilder builder, SearchButtonUpdater marker)
    {
        config = builder.config;

        LocationAdapterOptions options = builder.adapterOptions;
        // adapterOptions is required; a null value ends construction with a NullPointerException.
        if(options == null) throw null;

        resultsAdapter = new LocationSearchAdapter(options, null);

        // Taps on result rows go to ResultSelectListener; the nearby rows resolve the current
        // position before opening the nearby screen.
        resultsAdapter.history = new ResultSelectListener(null);
    }

    /**
     * Shows a long snackbar whose action opens the app's system settings, where location
     * permission can be granted by hand.
     */
    public final void showPermissionSnackbar()
    {
        Snackbar snackbar = ViewUtilsKt.createSnackbar(rootView, R.string.haf_permission_location_snackbar, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.haf_permission_location_snackbar_action, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppUtils.openAppSettings(getContext());
            }
        });
        snackbar.show();
    }

    /**
     * Asks once, with a timeout of 10000, for the current position and passes it to the view model
     * through CurrentPositionListener. This is skipped when LOCATION_SEARCH_WITH_POSITION is off
     * (it defaults to on).
     */
    public final void requestPositionUpdates()
    {
        if(!AppConfig.instance.getBoolean("LOCATION_SEARCH_WITH_POSITION", true))
        {
            return;
        }

        LocationProvider provider = app.util.AppUtils.getLocationService(getContext());
        PositionProviderConfig request = new PositionProviderConfig(new CurrentPositionListener(null));
        request.timeout = 10000L;
        provider.request(request);
    }

    /**
     * Puts the caret after the text, so "Park" places it at index 4. The text watchers fire and a
     * search starts.
     */
    public Unit setInputText(String text)
    {
        searchInput.setText(text);
        searchInput.setSelection(text.length());
        return null;
    }

    /**
     * Cancels the direction request and puts the provider back into the mode saved in onStart. It
     * does nothing before the first subscription.
     */
    public final void updateDirectionListener()
    {
        if(directionRequest != null)
        {
            LocationProvider provider = app.util.AppUtils.getLocationService(getContext());
            provider.cancelRequest(directionRequest);
            provider.setMode(directionMode);
        }
    }

    /**
     * Dialog variant: the input field sits in a toolbar used as the dialog's custom title. Setting
     * searchDialog makes onCreateView return null and leaves the view to the dialog.
     */
    @Override
    public Dialog buildDialog(Bundle savedInstanceState)
    {
        inflateRootView(LayoutInflater.from(getContext()), null);
        // A minimum height of Integer.MAX_VALUE makes the results area take as much height as the
        // dialog allows.
        rootView.setMinimumHeight(Integer.MAX_VALUE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setView(rootView);

        Context context = getContext();
        ArrayList<View> elements = new ArrayList<>();
        NavigationClickListener navigationListener = new NavigationClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(context);

        Toolbar toolbar = (Toolbar) inflater.inflate(de.talnolor.android.R.layout.haf_app_toolbar, null);
        // The input layout gets layout params for a Toolbar but is not attached here; it is added
        // to the second toolbar below.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(de.talnolor.android.R.layout.haf_screen_location_search_input, toolbar, false);
        elements.add(contentView);

        // This toolbar, not the one above, becomes the dialog's title. Its navigation button runs
        // NavigationClickListener.
        toolbar = (Toolbar) inflater.inflate(de.talnolor.android.R.layout.haf_app_toolbar, null);
        toolbar.setNavigationContentDescription(de.talnolor.android.R.string.haf_back);
        toolbar.setNavigationOnClickListener(navigationListener);
        toolbar.setTitle(null);
        for(View element : elements)
        {
            toolbar.addView(element);
        }

        // setupInputField picks the app-bar edit text only if isLargeLayout or inputInActionBar is
        // true; otherwise it picks the on-screen one.
        setupInputField(contentView);

        searchDialog = builder
                .setCustomTitle(toolbar)
                .create();
        return searchDialog;
    }

    @Override
    public void markPaused()
    {
        resumed = false;

        // Hides the keyboard and cancels any pending fetch of the current position started by a
        // nearby row.
        AppUtils.hideKeyboard(getContext(), rootView);

        if(locationTask != null)
        {
            locationTask.cancel();
        }
    }

    @Override
    public void setupResumedState()
    {
        super.setupResumedState();

        Webbug.trackScreen(getActivity(), "locationsearch-main");

        // An empty or whitespace-only input resets both the query and the adapter filter to "".
        // For example, returning with "  " typed clears both.
        String text = searchInput.getText().toString().trim();
        if(text.length() == 0)
        {
            viewModel.setQuery("");
            resultsAdapter.filter = "";
        }

        requestPositionUpdates();

        // The prompt is offered only on the first resume with position search enabled. The flag is
        // written before asking, so after a denial the prompt is not repeated here.
        SharedPrefsStorage store = (SharedPrefsStorage) app.util.AppUtils.getProfileByName("locationsearchscreenstore");
        if(!store.preferences.contains("shownpermissiondialog") && AppConfig.instance.getBoolean("LOCATION_SEARCH_WITH_POSITION", true))
        {
            PrefsHelper.putString(store.preferences, "shownpermissiondialog", "1");

            // An already granted permission skips the request. On a grant, the position request is
            // repeated, because the one above ran without permission.
            if(!locationPermission.isAllGranted())
            {
                new PermissionRequester(this, locationPermission,
                        new LocationPermissionRequester(getContext()), result -> {
                    if(result.allGranted())
                    {
                        requestPositionUpdates();
                    }
                }).checkAndRequest();
            }
        }
    }

    @Override
    public boolean isMenuDisabled()
    {
        return true;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.backAction = this::returnCurrentLocation;

        // The large layout never puts the input in the action bar; otherwise
        // ENABLE_INPUT_IN_ACTIONBAR decides, defaulting to on. The large layout also clears the
        // title text.
        isLargeLayout = AppUtils.debugEnabled;
        this.inputInActionBar = !isLargeLayout && AppConfig.instance.getBoolean("ENABLE_INPUT_IN_ACTIONBAR", true);
        if(isLargeLayout)
        {
            setTitleText(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The permission checkers are built here, so they are null until the first onCreateView.
        // setupResumedState, onStart and deliverLocation read them.
        locationPermission = new LocationPermissionChecker(requireContext());
        contactsPermission = new ContactsPermissionChecker(requireContext());

        // A fresh view model is built on each view creation. Its observers are bound to the
        // view's lifecycle, or to this fragment's in the dialog variant, which has no view.
        LocationSearchViewModel searchModel = new LocationSearchViewModel(getContext(), !HomeSettings.getInstance().isOfflineMode(), AppConfig.instance.isNearbyEnabled(), config.isReadOnly, config.title, config.subtitle, config.enableVoice, config.stationOnly, config.favoritesEnabled);
        viewModel = searchModel;

        androidx.lifecycle.LifecycleOwner owner = searchDialog != null ? this : getViewLifecycleOwner();
        searchModel.getItems().observe(owner, resultsAdapter::setItems);
        LiveData header = viewModel.getTextResults();
        header.observe(owner, new AdapterTextObserver(resultsAdapter));
        viewModel.getLoading().observe(owner, this::onProgressChanged);
        // Text that still equals config.initialText starts no search. An unchanged initial "Home"
        // gives the query "", while "Hom" gives "Hom". Before setupInputField has run, searchInput
        // is null and the query is also "".
        String text = searchInput != null ? searchInput.getText().toString() : "";
        viewModel.setQuery(!text.equals(config.initialText) ? text : "");

        // In the dialog variant the dialog holds the view, so none is returned.
        if(searchDialog != null)
        {
            return null;
        }

        // The root view is built once and reused. The input goes either into the on-screen
        // ViewStub or into a separate layout kept for the action bar.
        if(rootView == null)
        {
            inflateRootView(inflater, container);

            ViewGroup inputView;
            if(!inputInActionBar)
            {
                View tmp = rootView.findViewById(R.id.stub_location_input);
                // The input is only inflated when the layout holds the stub.
                if(tmp instanceof ViewStub)
                {
                    ViewStub stub = (ViewStub) tmp;
                    stub.setLayoutResource(de.talnolor.android.R.layout.haf_screen_location_search_input);
                    stub.inflate();
                }
                inputView = rootView;
            }
            else
            {
                inputView = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_location_search_input, null);
                appBarInputGroup = inputView;
            }
            setupInputField(inputView);
        }
        else
        {
            // A reused root view may still be attached to the previous container. A view can have
            // only one parent, so it is detached before being returned.
            if(rootView.getParent() != null)
            {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    public final void inflateRootView(LayoutInflater inflater, ViewGroup container)
    {
        rootView = (ViewGroup) inflater.inflate(de.talnolor.android.R.layout.haf_screen_location_search, container, false);

        RecyclerView resultsList = rootView.findViewById(R.id.list_location_results);
        // A fixed size lets RecyclerView skip relayout of the list itself when items change.
        resultsList.setHasFixedSize(true);
        resultsList.setAdapter(resultsAdapter);
        // Touching the results list hides the keyboard.
        resultsList.setOnTouchListener(new HideKeyboardOnTouchListener(null));

        progressView = rootView.findViewById(R.id.progress_location_loading);
        // Layouts without their own progress view use the one in the app-bar input group.
        if(progressView == null)
        {
            progressView = appBarInputGroup.findViewById(R.id.progress_location_loading);
        }
    }

    public final void setupInputField(ViewGroup parent)
    {
        ViewStub stub = parent.findViewById(R.id.stub_location_edittext);
        // The large layout and the action-bar input use the app-bar edit text; otherwise the
        // on-screen edit text is used.
        int resId = isLargeLayout || inputInActionBar ? de.talnolor.android.R.layout.haf_screen_location_search_edittext_appbar : de.talnolor.android.R.layout.haf_screen_location_search_edittext_onscreen;
        stub.setLayoutResource(resId);
        stub.inflate();
        searchInput = parent.findViewById(R.id.input_location_name);

        // The initial text is selected in full, so the first keystroke replaces it.
        if(config.initialText != null)
        {
            searchInput.setText(config.initialText);
            searchInput.setSelection(0, config.initialText.length());
        }

        if(config.hintText != null)
        {
            searchInput.setHint(config.hintText);
        }

        // Watchers run in the order they were added. Each edit first updates the view-model query
        // and adapter filter, then refreshes the search button on the main thread.
        searchInput.addTextChangedListener(new SearchTextWatcher(null));
        searchInput.addTextChangedListener(new RefreshTextWatcher(null));
        searchInput.setOnEditorActionListener(new SearchActionListener(null));

        if(searchInput != null)
        {
            // Refine searches show a Go action and other searches a Search action;
            // SearchActionListener only acts in refine mode.
            searchInput.setImeOptions(config.isRefine ? EditorInfo.IME_ACTION_GO : EditorInfo.IME_ACTION_SEARCH);
        }

        // The clear and voice buttons are optional in the layouts.
        clearButton = parent.findViewById(R.id.button_location_clear);
        if(clearButton != null)
        {
            clearButton.setOnClickListener(new ClearClickListener(null));
        }

        voiceButton = parent.findViewById(R.id.button_location_voice);
        if(voiceButton != null)
        {
            voiceButton.setOnClickListener(new VoiceInputClickListener(null));
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if(searchDialog != null && searchDialog.getWindow() != null)
        {
            // Clearing both flags lets the dialog window take focus and show the soft keyboard for
            // the search field.
            searchDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        if(inputInActionBar)
        {
            setAppBarMode(true);
        }
        // Sets the search button state for the current text.
        AppUtils.runOnMainThread(new SearchButtonUpdater(this));

        if(searchInput.isEnabled())
        {
            // Focus is requested 200 ms later; a disabled field is not focused.
            searchInput.postDelayed(new FocusSearchRunnable(this), 200);
        }

        // Direction updates need LOCATION_DIRECTION_SHOW, which defaults to off, and granted
        // location permission.
        if(AppConfig.instance.getBoolean("LOCATION_DIRECTION_SHOW", false) && locationPermission.isAllGranted())
        {
            // Any earlier direction request is cancelled and the old mode restored before the
            // current mode is saved again.
            updateDirectionListener();

            LocationProvider provider = app.util.AppUtils.getLocationService(getContext());
            directionMode = provider.getMode();
            directionRequest = new PositionProviderConfig(new PositionListener(null));
            directionRequest.interval = 30000;
            // Each sample with a point moves the adapter's reference point. Every sample, even a
            // null one, then issues the direction request served by PositionListener.
            LocationProvider.Registration reg = provider.subscribe(sample -> {
                if(sample != null)
                {
                    resultsAdapter.setPoint(sample.getPoint());
                }

                provider.request(directionRequest);
            });
            // The registration is run now and kept, so PositionListener can cancel it after the
            // first position.
            reg.run();
            locationSubscription = reg;
        }

        boolean declaresContactsPermission;
        Context context = requireContext();
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo info = null;
        try
        {
            info = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            // without package info the contacts permission counts as not declared
        }
        // The contacts prompt only applies if the app's manifest declares READ_CONTACTS.
        declaresContactsPermission = info != null && PermissionUtils.declaresPermission(info, Manifest.permission.READ_CONTACTS);

        if(declaresContactsPermission && androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
        {
            ContactsRationale rationale = new ContactsRationale(requireActivity());
            SharedPrefsStorage store = (SharedPrefsStorage) app.util.AppUtils.getProfileByName("firststart");
            // The rationale is shown only the first time; the flag in the firststart profile
            // records that it was shown.
            rationale.rationaleShown = !store.preferences.contains("contacts_permission_in_location_screen");
            if(rationale.rationaleShown)
            {
                PrefsHelper.putString(store.preferences, "contacts_permission_in_location_screen", "1");
            }
            // The request itself is repeated on every start while the permission is missing.
            new PermissionRequester(this, contactsPermission, rationale, null).checkAndRequest();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Brings back the normal action bar title and stops the direction updates started in
        // onStart.
        if(inputInActionBar)
        {
            setAppBarMode(false);
        }

        updateDirectionListener();
    }

    /**
     * Requires the hosting activity to be of type androidx.appcompat.app.AppCompatActivity. Without an action bar this does
     * nothing. The input group is installed only if it is not already the custom view.
     */
    public final void setAppBarMode(boolean active)
    {
        androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
        androidx.appcompat.app.ActionBar ab = activity.getSupportActionBar();
        if(ab == null)
        {
            return;
        }

        View current = ab.getCustomView();
        if(current != appBarInputGroup)
        {
            // A view can have only one parent, so the group is detached before it becomes the
            // custom view.
            if(appBarInputGroup.getParent() != null)
            {
                ((ViewGroup) appBarInputGroup.getParent()).removeView(appBarInputGroup);
            }

            androidx.appcompat.app.ActionBar.LayoutParams params = new androidx.appcompat.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ab.setCustomView(appBarInputGroup, params);
        }

        // Active shows the input in place of the title. Inactive shows the title again but leaves
        // the custom view set.
        ab.setDisplayShowCustomEnabled(active);
        ab.setDisplayShowTitleEnabled(!active);
    }

    public final void returnCurrentLocation()
    {
        // With allowCurrent, a null location is reported with the config's request code. Otherwise
        // the fragment navigates back to config.parent.
        if(config.allowCurrent)
        {
            config.listener.onLocationSelected(null, config.requestCode);
        }
        else
        {
            getNavigator().navigateTo(config.parent, null, TalnolorBaseActivity.MODE_BACK);
        }
    }

    public static void handleLocation(LocationSearchFragment fragment, Location location)
    {
        // A refresh is attempted only for a location that is not to be refined and not of type 98.
        // It also needs a WidgetListener, HISTORY_EOS_UPDATE_LOCATION on (the default) and the
        // location already in the location cache. Every other non-refine case is delivered at
        // once.
        if(!location.isToRefine() && location.getType() != 98)
        {
            if(fragment.config.listener instanceof WidgetListener)
            {
                if(AppConfig.instance.getBoolean("HISTORY_EOS_UPDATE_LOCATION", true))
                {
                    Context context    = fragment.getContext();
                    Cache<Location> hc = CacheRegistry.getLocationCache();

                    if(hc.find(location) != null)
                    {
                        final Location picked = location;
                        // The refresh runs on the thread pool; the result is delivered on the main
                        // thread.
                        ThreadPool.executor.execute(() -> {
                            // Loads stop information for this single location, keyed by createKey.
                            // The requester is cancelled once the load returns.
                            HashMap<String, Location> locations = new HashMap<>();
                            HttpRequester request = new HttpRequester(context);
                            locations.put(picked.createKey(), picked);
                            Vector<StopInfo> infos = HciUtils.loadLocationInfos(context, locations, request, null);
                            request.cancel();
                            Location result = picked;
                            // The location is swapped for the cache entry's value only when stops were
                            // resolved and the entry is still found.
                            if(infos.size() != 0)
                            {
                                // Resolved stops are saved to the history first, and the cache
                                // entry is then looked up again.
                                LocationHistoryStore.save(LocationHistoryStore.toLocations(infos), false);
                                CacheEntry<Location> entry = hc.find(picked);
                                if (entry != null)
                                {
                                    result = entry.getValue();
                                }
                            }
                            final Location delivered = result;
                            // deliverLocation runs later on the main thread; handleLocation has
                            // already returned by then.
                            AppUtils.runOnMainThread(() -> deliverLocation(fragment, delivered));
                        });
                        return;
                    }
                }
            }
        }
        else if(location.isToRefine())
        {
            // A refine candidate opens the nearby screen with LocationPickListener, whose pick
            // comes back through handleLocation.
            LocationsNearbyScreen.open(fragment.getNavigator(), fragment, location, fragment.new LocationPickListener(null), 0);

            return;
        }

        deliverLocation(fragment, location);
    }

    private static void deliverLocation(LocationSearchFragment fragment, Location location)
    {
        // Type 98 needs granted location permission; without it a settings snackbar appears and
        // the listener is not called. Other types always reach the listener.
        if(fragment.locationPermission.isAllGranted() || location.getType() != 98)
        {
            fragment.config.listener.onLocationSelected(location, fragment.config.requestCode);
        }
        else
        {
            fragment.showPermissionSnackbar();
        }
    }

    /**
     * The constructor sets only parent and listener. The other fields keep their defaults
     * (favoritesEnabled true) unless the builder or caller changes them.
     */
    public static class SearchConfig
    {
        public final HomeSelectListener listener;
        public final BaseFragment parent;
        /**
         * Handed to config.listener together with the selected location.
         */
        public int requestCode;
        /**
         * Switches the keyboard action to Go and makes the editor action deliver the typed text as
         * a refine location.
         */
        public boolean isRefine;
        /**
         * Lets back deliver a null location instead of navigating to the parent.
         */
        public boolean allowCurrent;
        /**
         * Preset and selected in the input; while it stays unchanged it starts no search.
         */
        public String initialText;
        public String hintText;
        public String title;
        public String subtitle;
        public boolean enableVoice;
        /**
         * Also turns off the nearby, POI, nearby-journey and map options in build.
         */
        public boolean isReadOnly;
        /** Whether the request being edited has a via (set by the destination search). */
        public boolean hasVia;
        /** Whether only stations may be picked (the via searches). */
        public boolean stationOnly;
        /** The server's name of the location types the search is meant for (e.g. "META"). */
        public String filterType;
        /** Saved places from the history are offered unless a search turns them off (the vias). */
        public boolean favoritesEnabled = true;

        public SearchConfig(BaseFragment parent, HomeSelectListener listener, SearchButtonUpdater marker)
        {
            this.parent = parent;
            this.listener = listener;
        }
    }

    public static class LocationSearchBuilder
    {
        public final SearchConfig config;
        public final LocationAdapterOptions adapterOptions;

        public LocationSearchBuilder(Context context, BaseFragment parent, HomeSelectListener listener)
        {
            config = new SearchConfig(parent, listener, null);
            adapterOptions = new LocationAdapterOptions(context);
        }

        public LocationSearchBuilder withRefine()
        {
            config.isRefine = true;
            return this;
        }

        /**
         * The read-only options are adjusted here, so the config must be complete before build is
         * called.
         */
        public LocationSearchFragment build()
        {
            if(config.isReadOnly)
            {
                adapterOptions.nearbyEnabled = false;
                adapterOptions.poiEnabled = false;
                adapterOptions.nearbyJourneyEnabled = false;
                adapterOptions.showMapOptionFlag = false;
            }

            return new LocationSearchFragment(this, null);
        }
    }

    public void onProgressChanged(Boolean progress)
    {
        // Null counts as not loading. ToggleUpdater is posted on the main looper 100 ms later.
        showProgress = progress != null && progress;
        new Handler(Looper.getMainLooper()).postDelayed(new ToggleUpdater(this), 100);
    }

    public class CurrentPositionListener implements LocationListener
    {
        public CurrentPositionListener(SearchButtonUpdater marker)
        {
        }

        @Override
        public void onLocation(LocationSample sample)
        {
            // Each position goes to the view model; stop and error callbacks are ignored.
            viewModel.updateLocation(sample.getPoint());
        }

        @Override
        public void onStop()
        {

        }

        @Override
        public void onError(LocationListener.ErrorCode errorCode)
        {

        }
    }

    public class VoiceInputClickListener implements View.OnClickListener
    {
        public VoiceInputClickListener(SearchButtonUpdater marker)
        {
        }

        @Override
        public void onClick(View v)
        {
            // The listener is registered before the speech activity starts, and request code 9022
            // ties the result to it.
            SpeechResultListener listener = new SpeechResultListener(null);
            activityResultListeners.add(listener);

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
            startActivityForResult(intent, 9022);
        }
    }

    public class SpeechResultListener implements ActivityResultListener
    {
        public SpeechResultListener(SearchButtonUpdater marker)
        {
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            // The listener removes itself on any result, so each voice search uses a fresh one.
            activityResultListeners.remove(this);

            // Other request codes and cancelled or failed recognition are ignored.
            if(requestCode != 9022 || resultCode != Activity.RESULT_OK)
            {
                return;
            }

            List<String> foundResults = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            // just use the first one
            if(!foundResults.isEmpty())
            {
                // Setting the text runs the text watchers, which start the search.
                searchInput.setText(foundResults.get(0));
            }
        }
    }

    public class ClearClickListener implements View.OnClickListener
    {
        public ClearClickListener(SearchButtonUpdater marker)
        {
        }

        @Override
        public void onClick(View v)
        {
            // Clearing runs the watchers, so the query and the filter become empty too.
            searchInput.setText("");
        }
    }

    public class SearchTextWatcher implements TextWatcher
    {

        public SearchTextWatcher(SearchButtonUpdater updater)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            String filter = s.toString();

            viewModel.setQuery(filter);

            resultsAdapter.filter = filter;
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    }

    public class RefreshTextWatcher implements TextWatcher
    {

        public RefreshTextWatcher(SearchButtonUpdater updater)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            AppUtils.runOnMainThread(new SearchButtonUpdater(LocationSearchFragment.this));
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    }

    public class SearchActionListener implements TextView.OnEditorActionListener
    {

        public SearchActionListener(SearchButtonUpdater updater)
        {
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            AppUtils.hideKeyboard(getContext(), rootView);
            // Acts only in refine mode, and only for an IME action (no key event) or the Enter
            // key; other actions only hide the keyboard.
            boolean isSearch = config.isRefine && (event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            if(isSearch)
            {
                Location refine = null;
                String name = searchInput.getText().toString();
                // Empty text delivers null. "Main St" delivers a location named "Main St" marked
                // for refinement.
                if(name.length() != 0)
                {
                    refine = new Location(name);
                    refine.setRefine(true);
                }

                config.listener.onLocationSelected(refine, config.requestCode);
            }
            // The action is always consumed, so the editor's default handling does not run.
            return true;
        }
    }

    public class ResultSelectListener implements LocationSearchAdapter.ItemMarker
    {

        public ResultSelectListener(SearchButtonUpdater updater)
        {
        }

        @Override
        public final void onLocationSelected(final Location selected, final int requestCode)
        {
            if(selected.getType() == 103)
            {
                // The NFC row waits in a dialog for a tag; the location the tag holds is the pick.
                NfcTagDialog nfcDialog = new NfcTagDialog(talnolorContext, config.listener, config.requestCode);
                nfcDialog.dialog = new AlertDialog.Builder(getContext()).setTitle(selected.getName()).setNegativeButton(android.R.string.cancel, null)
                        .setOnDismissListener(nfcDialog.new DismissListener()).show();
                nfcDialog.nfcListener.enableForeground();
                return;
            }
            // Every type other than 95 and 96 goes through handleLocation.
            if(selected.getType() != 96 && selected.getType() != 95)
            {
                handleLocation(LocationSearchFragment.this, selected);
                return;
            }
            // The nearby rows need location permission because the current position is resolved
            // first.
            if(!locationPermission.isAllGranted())
            {
                showPermissionSnackbar();
            }
            else
            {
                // A fetch that is still running is cancelled, so only the latest tapped row opens
                // a screen.
                if(locationTask != null)
                {
                    locationTask.cancel();
                }

                locationTask = new LocationFetcher(getActivity(), LocationSearchFragment.this, null, new HomeSelectListener()
                {
                    @Override
                    public void onLocationSelected(Location current, int reqCode)
                    {
                        // A null position opens nothing. A found position takes the row's name
                        // before the nearby screen opens on the main thread.
                        if(current != null)
                        {
                            current.setName(selected.getName());

                            AppUtils.runOnMainThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Navigator navigator = getNavigator();
                                    LocationsNearbyScreen.open(navigator, LocationSearchFragment.this, current, new LocationPickListener(null), requestCode);
                                }
                            });
                        }
                    }
                }, 0);
                // Errors show dialogs but no progress indicator is shown; the fetch runs on the
                // thread pool.
                locationTask.showErrorDialogs = true;
                locationTask.showProgress = false;
                ThreadPool.executor.execute(locationTask);
            }
        }
    }

    public class PositionListener implements LocationListener
    {

        public PositionListener(SearchButtonUpdater marker)
        {
        }

        @Override
        public void onLocation(LocationSample sample)
        {
            // The first sample ends the direction subscription from onStart, and the point is
            // applied to the adapter on the main thread.
            if(locationSubscription != null)
            {
                locationSubscription.cancel();
            }
            AppUtils.runOnMainThread(new SetPointRunnable(LocationSearchFragment.this.resultsAdapter, sample.getPoint()));
        }

        @Override
        public void onStop()
        {

        }

        @Override
        public void onError(LocationListener.ErrorCode errorCode)
        {

        }
    }

    public class LocationPickListener implements HomeSelectListener
    {

        public LocationPickListener(SearchButtonUpdater marker)
        {
        }

        @Override
        public void onLocationSelected(Location location, int requestCode)
        {
            // A null pick is ignored. Others go through handleLocation again, so the refresh and
            // permission rules apply.
            if(location != null)
            {
                handleLocation(LocationSearchFragment.this, location);
            }
        }
    }

    public class HideKeyboardOnTouchListener implements View.OnTouchListener
    {

        public HideKeyboardOnTouchListener(SearchButtonUpdater marker)
        {
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            AppUtils.hideKeyboard(getContext(), rootView);
            // Returns false so the list still receives the touch and scrolls.
            return false;
        }
    }
}
