/*
 * Builds the settings screen and puts each configurable option behind a SettingsItem, which
 * decides from configuration whether its button is shown, what summary it displays and what a tap
 * does. In onCreateView, each item goes to bindSettingsItem, which hides unavailable buttons,
 * fills in the summary and, on a tap, sends a tracking event and runs the item's action with a
 * callback that refreshes the summary on the main thread. The fixed buttons (feedback, reset, app
 * info, tutorial, what's new, privacy) are shown or hidden by AppConfig flags. Visibility of the
 * privacy card depends on buttons bound earlier, so it is decided after them. onAttach must run
 * before onCreateView because the items read the preferences field it sets. The permission list is
 * built from the permissions the package requests, and the adapter holding it is refreshed on
 * every resume.
 */
package app.datetime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.PanelStateListener;
import app.common.AppUtils;
import app.common.PermissionUtils;
import app.common.PermissionUtils.PermissionState;
import app.common.ViewUtilsKt;
import app.core.AppComponents;
import app.core.AppConfig;
import app.core.HomeSettings;
import app.core.Navigator;
import app.data.location.CacheRegistry;
import app.tutorial.TutorialDialog;
import app.dialog.WhatsNewDialogBuilder;
import app.core.review.ReviewManager;
import app.home.HomeSelectListener;
import app.livemap.NetworkMapManager;
import app.net.http.HttpRequester;
import app.net.http.PushUtils;
import app.net.http.UrlBuilder;
import c.a.position.PositionProvider;
import app.push.DialogListener;
import app.push.StateListener;
import app.push2.ProgressListener;
import app.storage.SharedPrefsStorage;
import app.ralnevik.edit.RalneVikSettingsScreen;
import app.ticketing.TicketService;
import app.ticket.web.TicketWebFragment;
import app.ui.base.BaseFragment;
import app.ui.base.WebFragment;
import app.ui.view.PermissionAdapter;
import app.ui.view.PermissionItem;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.data.Location;
import de.talnolor.data.ralnevik.RalneVikStore;
import de.talnolor.ticketing.TicketEosConnector;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.ComplexButton;
import de.talnolor.ui.view.ComplexSettingsButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import app.core.TalnolorBaseActivity;

/**
 * The parent screen is kept so onAttach can pass it to setPendingPush.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * Set from HomeSettings.getInstance() in onAttach; every item class reads it, so items are
     * only created once the fragment is attached.
     */
    public HomeSettings preferences;

    /**
     * Null until onCreateView finds at least one requested permission to list; setupResumedState
     * checks for null before refreshing it.
     */
    public PermissionAdapter adapter;
    public BaseFragment parentScreen;


    public SettingsFragment(BaseFragment parentScreen) {
        this.parentScreen = parentScreen;
    }

    /**
     * Contract for one settings button. isAvailable is checked once, at bind time, to show or hide
     * the button; getSummary gives the button's secondary text and may return null; activate runs
     * the action and calls onDone when the shown state may have changed; getTrackingKey is sent as
     * the "type" value of the button-press event.
     */
    public interface SettingsItem {
        String getSummary();

        boolean isAvailable();

        void activate(ItemCallback callback);

        String getTrackingKey();

        /**
         * The callback that bindSettingsItem hands out posts its summary refresh to the main
         * thread, so an item may call onDone from whatever thread its action finishes on, or not
         * at all when nothing changed.
         */
        interface ItemCallback {
            void onDone();
        }
    }

    /**
     * Shows the names of all entries in the RalneVikStore singleton and opens
     * RalneVikSettingsScreen to edit them.
     */
    public class RalneVikItem2 implements SettingsItem {

        @Override
        public String getSummary() {
            RalneVikStore store = RalneVikStore.getInstance();
            StringBuilder builder = new StringBuilder();
            // The separator goes only before the second and later names, so entries "Home" and
            // "Work" give "Home, Work", one entry gives just its name and an empty store gives an
            // empty string.
            for (int i = 0; i < store.getItemCount(); i++) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(store.getItem(i).getName());
            }
            return builder.toString();
        }

        @Override
        public boolean isAvailable() {
            return AppConfig.instance.isRalneVikEnabled();
        }

        @Override
        public void activate(final ItemCallback callback) {
            // The callback is passed on unchanged, so the opened screen decides when the summary
            // here is refreshed.
            RalneVikSettingsScreen.open(getNavigator(), callback);

        }

        @Override
        public String getTrackingKey() {
            return "myaddresses";
        }
    }

    /**
     * Opens the web ticket shop settings page in a TicketWebFragment. The button is shown only
     * when the web shop is available and TICKETING_WEB_SETTING_URL is configured as a non-empty
     * string.
     */
    public class WebTicketItem implements SettingsItem {
        /**
         * Read once when the item is created in onCreateView; a config change after that does not
         * alter the availability already applied to the button.
         */
        public String ticketUrl = AppConfig.instance.preferences.getString(
                        "TICKETING_WEB_SETTING_URL", "");

        @Override
        public String getSummary() {
            return null;
        }

        @Override
        public boolean isAvailable() {
            return app.util.AppUtils.isWebShopAvailable() && !ticketUrl.isEmpty();
        }

        @Override
        public void activate(final ItemCallback callback) {
            final Navigator navigation = getNavigator();
            // The current screen is used both as the web fragment's parent and as the navigation
            // source, and navigation is forward.
            TicketWebFragment webviewFragment = new TicketWebFragment(
                    AppConfig.instance.preferences.getString("TICKETING_WEB_SETTING_URL", ""), "", "", navigation.getCurrentScreen(), false);
            navigation.navigateTo(webviewFragment, navigation.getCurrentScreen(), TalnolorBaseActivity.MODE_FORWARD);
        }

        @Override
        public String getTrackingKey() {
            return "ticket-settings";
        }
    }

    /**
     * Hands over to the settings screen of the ticketing connector. Whether the button is shown
     * depends only on whether a TicketEosConnector could be created.
     */
    public class TicketItem implements SettingsItem {


        /**
         * Field initializers run before the constructor body, so eosConnector is already set when
         * the constructor creates ticketService.
         */
        public TicketEosConnector eosConnector = app.util.AppUtils.createTicketingConnector(TicketEosConnector.class);
        public TicketService ticketService;

        public TicketItem() {
            talnolorContext.getNavigator();
            ticketService = app.util.AppUtils.createTicketingConnector(TicketService.class);
        }

        @Override
        public String getSummary() {
            return null;
        }

        @Override
        public boolean isAvailable() {
            return eosConnector != null;
        }

        @Override
        public void activate(final ItemCallback callback) {
            // Repeats the availability check, so a tap does nothing when no connector exists;
            // showSettingsScreen is given the hosting activity and true.
            if (eosConnector != null) {
                eosConnector.showSettingsScreen(getActivity(), true);
            }
        }

        @Override
        public String getTrackingKey() {
            return "ticket-settings";
        }
    }

    /**
     * Shows the stored home location, or a placeholder text when none is set, and lets the user
     * pick a new one through a location search.
     */
    public class HomeAddressItem implements SettingsItem {

        @Override
        public String getSummary() {
            // A null home location shows the placeholder string instead of a name.
            if (preferences.getHomeLocation() == null) {
                return requireContext().getString(R.string.haf_settings_take_me_home_address_placeholder);
            }
            return preferences.getHomeLocation().getName();
        }

        @Override
        public boolean isAvailable() {
            return AppConfig.instance.isTakeMeHomeAvailable();
        }

        @Override
        public void activate(final ItemCallback callback) {
            HomeSelectListener listener = new HomeSelectListener() {
                @Override
                public void onLocationSelected(Location location, int flags) {
                    // Locations of type 98 are not stored directly but given to a PositionProvider
                    // along with this same listener and the flags, and refresh() is called on it.
                    if (location != null && location.getType() == 98) {
                        // resolve this location through the position provider first
                        new PositionProvider(
                                SettingsFragment.getAppComponents(SettingsFragment.this).getContext(),
                                talnolorContext.getNavigator(), SettingsFragment.this,
                                talnolorContext.getNavigator().getCurrentStack(), this, flags).refresh();
                    } else {
                        // Any other location, including null, replaces the stored home location.
                        // The app then navigates back to this fragment before onDone is called, so
                        // the summary refresh runs on the settings screen.
                        preferences.setHomeLocation(location);
                        talnolorContext.getNavigator().navigateTo(SettingsFragment.this, null, TalnolorBaseActivity.MODE_BACK);
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                }
            };

            // The search fragment is built with this fragment as its owner and the listener above
            // as the receiver of the selection.
            LocationSearchFragment.LocationSearchBuilder builder = new LocationSearchFragment.LocationSearchBuilder(requireContext(),
                    SettingsFragment.this, listener);

            // The search field is prefilled with the current home location's name, or left empty
            // (null) when none is set.
            String defText = null;
            if (preferences.getHomeLocation() != null) {
                defText = preferences.getHomeLocation().getName();
            }
            builder.config.initialText = defText;
            LocationSearchFragment searchFragment = builder.build();
            talnolorContext.getNavigator().navigateTo(searchFragment, SettingsFragment.this, TalnolorBaseActivity.MODE_FORWARD);
        }

        @Override
        public String getTrackingKey() {
            return "takemehome-address";
        }
    }

    /**
     * Lets the user choose the app theme from a single-choice dialog. Saving a choice recreates
     * the activity.
     */
    public class ThemeItem implements SettingsItem {

        public List<String> themeNames;
        public List<HomeSettings.ThemeMode> themes;

        public ThemeItem() {
            // Ids that findTheme cannot resolve are dropped. themes is indexed by position, and
            // that same position is used to pick from themeNames, which comes from the description
            // array, so the two resource arrays are matched by index.
            String[] themeIds = requireContext().getResources().getStringArray(R.array.haf_theme_ids);
            List<HomeSettings.ThemeMode> modes = new ArrayList<>();
            for (String themeId : themeIds) {
                HomeSettings.ThemeMode mode = preferences.findTheme(themeId);
                if (mode != null) {
                    modes.add(mode);
                }
            }
            themes = modes;
            themeNames = Arrays.asList(requireContext().getResources().getStringArray(R.array.haf_theme_description));
        }

        @Override
        public String getSummary() {
            // The summary uses the current theme's position in themes: with themes [LIGHT, DARK]
            // and DARK active, indexOf gives 1 and themeNames.get(1) is shown.
            int selected = themes.indexOf(preferences.getTheme(requireContext()));
            return themeNames.get(selected);
        }

        @Override
        public boolean isAvailable() {
            return AppConfig.instance.getBoolean("THEME_MODE_AVAILABLE", false);
        }

        @Override
        public void activate(final ItemCallback callback) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(requireContext().getString(R.string.haf_settings_theme));
            // The dialog opens with the current theme checked; AlertDialog treats a checked index
            // of -1 as nothing checked.
            int selected = themes.indexOf(preferences.getTheme(requireContext()));
            builder.setSingleChoiceItems(
                    themeNames.toArray(new String[]{}), selected,
                    (dialog, index) -> onThemeChosen(callback, dialog, index));
            builder.create().show();
        }

        /**
         * Runs when a theme is chosen in the dialog: the dialog is dismissed, the ThemeMode's
         * string form is stored under "theme", and the activity is recreated so the new theme is
         * applied.
         */
        public void onThemeChosen(final ItemCallback callback, DialogInterface dialog, int index) {
            dialog.dismiss();

            preferences.appStore.putString("theme", themes.get(index).toString());

            // recreate activity for theme changes to take effect
            requireActivity().recreate();
            // onDone runs after recreate() has been requested on the activity.
            if (callback != null) {
                callback.onDone();
            }
        }

        @Override
        public String getTrackingKey() {
            return "change-theme";
        }
    }

    /**
     * Lets the user pick the stack the app opens with. The choices are the stacks in
     * SETTINGS_MAIN_STACK_VALUES that also appear in haf_nav_stacknames, kept in config order.
     */
    public class MainStackItem implements SettingsItem {

        public List<String> stackIds = new ArrayList<>();
        public List<String> stackTitles = new ArrayList<>();

        public MainStackItem() {
            String[] allStacks = requireContext().getResources().getStringArray(de.talnolor.android.R.array.haf_nav_stacknames);
            String[] allTitles = requireContext().getResources().getStringArray(de.talnolor.android.R.array.haf_nav_titles);
            String[] availableStacks = AppConfig.instance.getStringArray("SETTINGS_MAIN_STACK_VALUES", "");

            List<String> naviStacks = Arrays.asList(allStacks);

            // Config values not found in the navigation names are skipped. Example: names
            // [connection, map, departures] with titles [A, B, C] and config [map, foo,
            // connection] give stackIds [map, connection] and stackTitles [B, A].
            for (String stack : availableStacks) {
                if (naviStacks.contains(stack)) {
                    stackIds.add(stack);
                    int pos = naviStacks.indexOf(stack);
                    stackTitles.add(allTitles[pos]);
                }
            }

        }

        @Override
        public String getSummary() {
            int selected = getSelectedIndex();
            return selected < 0 ? null : stackTitles.get(selected);
        }

        @Override
        public boolean isAvailable() {
            // Shown only when the SETTINGS_MAIN_STACK flag is on and at least two stacks remain to
            // choose from.
            return AppConfig.instance.getBoolean("SETTINGS_MAIN_STACK", false) && stackIds.size() > 1;
        }

        @Override
        public void activate(final ItemCallback callback) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(requireContext().getString(R.string.haf_settings_main_stack));

            String[] titleArray = new String[stackTitles.size()];
            builder.setSingleChoiceItems(
                    stackTitles.toArray(titleArray), getSelectedIndex(), (dialog, which) -> {
                        dialog.dismiss();
                        talnolorContext.getNavigator().setCurrentStack(stackIds.get(which), true);
                        if (callback != null) {
                            callback.onDone();
                        }
                    });
            builder.create().show();
        }

        /**
         * Looks up the stack stored under "mainstack" in the "appstack" profile first and falls
         * back to the MAIN_STACK config value, which defaults to "connection". Returns -1 when
         * neither is among stackIds, and getSummary then returns null.
         */
        public final int getSelectedIndex() {
            String stackName = ((SharedPrefsStorage) app.util.AppUtils.getProfileByName("appstack")).preferences
                    .getString("mainstack", null);

            String configuredStack = AppConfig.instance.preferences.getString("MAIN_STACK", "connection");
            int index = stackIds.indexOf(stackName);

            // if value stored in appstack isn't listed in stackIds
            // use configured value from settings
            if (index < 0) {
                // Example: with stackIds [map, connection], a stored value "departures" is not
                // found, so with no MAIN_STACK configured the default "connection" gives index 1.
                index = stackIds.indexOf(configuredStack);
            }

            return index;
        }

        @Override
        public String getTrackingKey() {
            return "open-with";
        }
    }

    /**
     * Crash-report opt-in. The item exists only when a PanelStateListener implementation can be
     * loaded by class name at runtime.
     */
    public class CrashlyticsItem implements SettingsItem {

        public PanelStateListener utils;

        public CrashlyticsItem() {
            PanelStateListener tempUtils;
            try {
                // Any exception here, including a missing class, a failed instantiation or a
                // failed cast to PanelStateListener, leaves utils null, and isAvailable then hides
                // the button.
                tempUtils = (PanelStateListener) Class.forName("de.talnolor.crashlytics.CrashlyticsUtils").newInstance();
            } catch (Exception e) {
                // CrashlyticsUtils class can not be found or instantiated, thus is not available
                tempUtils = null;
            }
            utils = tempUtils;

        }

        @Override
        public String getSummary() {
            return requireContext().getString(HomeSettings.getInstance().isCrashlyticsEnabled()
                    ? R.string.haf_settings_crashlogs_enabled
                    : R.string.haf_settings_crashlogs_disabled);

        }

        @Override
        public boolean isAvailable() {
            return utils != null;
        }

        @Override
        public void activate(final ItemCallback callback) {
            DialogListener listener = new DialogListener() {
                @Override
                public void onAnswer(boolean state, int flag) {
                    // Nothing happens when the answer matches the stored state. On a change the
                    // answer is stored as "true" or "false", the state read back from HomeSettings
                    // is applied through utils, and only then is onDone called.
                    if (state != preferences.isCrashlyticsEnabled()) {
                        preferences.appStore.putString("crashlytics", String.valueOf(state));
                        utils.applyState(getContext(), HomeSettings.getInstance().isCrashlyticsEnabled());
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                }

                @Override
                public void onDialogCanceled() {
                    // nothing to do
                }
            };

            Context context = getContext();
            // The dialog message is the crash-log text followed by the hint text, joined without a
            // separator, with yes and no as the button labels.
            ConfirmDialog dialog = new ConfirmDialog(context, listener,
                    getString(R.string.haf_settings_crashlogs),
                    getString(R.string.haf_settings_crashlogs_text) + getString(R.string.haf_settings_crashlogs_hint),
                    0,
                    context.getString(de.talnolor.android.R.string.haf_yes),
                    context.getString(de.talnolor.android.R.string.haf_no));

            dialog.dialog.show();
        }

        @Override
        public String getTrackingKey() {
            return "crashreports";
        }

    }

    /**
     * Usage-tracking opt-in through a yes/no dialog, available only when TRACKING_AVAILABLE is
     * set.
     */
    public class TrackingItem implements SettingsItem {

        @Override
        public String getSummary() {
            return requireContext().getString(preferences.isTrackingEnabled()
                    ? R.string.haf_settings_tracking_enabled
                    : R.string.haf_settings_tracking_disabled);
        }

        @Override
        public boolean isAvailable() {
            return AppConfig.instance.getBoolean("TRACKING_AVAILABLE", false);
        }

        @Override
        public void activate(final ItemCallback callback) {
            DialogListener listener = new DialogListener() {
                @Override
                public void onAnswer(boolean state, int flag) {
                    // Only a changed answer is acted on. It is stored as "1" or "0", and the
                    // Webbug session is started or ended at once so the change takes effect
                    // without a restart.
                    if (state != preferences.isTrackingEnabled()) {
                        preferences.appStore.putString("tracking", state ? "1" : "0");
                        if (state) {
                            Webbug.startSession(requireContext().getApplicationContext());
                        } else {
                            Webbug.forceEndSession();
                        }

                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                }

                @Override
                public void onDialogCanceled() {
                    // nothing to do
                }
            };

            ConfirmDialog dialog = new ConfirmDialog(getContext(), listener,
                    R.string.haf_settings_tracking,
                    R.string.haf_settings_tracking_question, 0);
            dialog.dialog.show();
        }

        @Override
        public String getTrackingKey() {
            return "usage-tracking";
        }
    }

    /**
     * Push-notification user agreement. Granting it is stored locally; revoking it first
     * deregisters with the server.
     */
    public class PushItem implements SettingsItem {

        @Override
        public String getSummary() {
            return requireContext().getString(PushUtils.hasUserAgreement(getContext())
                    ? de.talnolor.android.R.string.haf_yes
                    : de.talnolor.android.R.string.haf_no);
        }

        @Override
        public boolean isAvailable() {
            // Shown when hasPushFlag(Integer.MAX_VALUE) or line push is enabled, and also
            // PUSH_USER_AGREEMENT_REQUIRED and push HCI are both enabled.
            return (MainConfig.INSTANCE.hasPushFlag(Integer.MAX_VALUE)
                    || MainConfig.INSTANCE.isLinePushEnabled())
                    && MainConfig.INSTANCE.getBoolean("PUSH_USER_AGREEMENT_REQUIRED", false)
                    && MainConfig.INSTANCE.isPushHciEnabled();
        }

        @Override
        public void activate(final ItemCallback callback) {
            DialogListener listener = new DialogListener() {
                @Override
                public void onAnswer(boolean state, int flag) {
                    // An answer equal to the current agreement returns at once, so no request is
                    // sent and no callback runs.
                    if (state == PushUtils.hasUserAgreement(getContext())) {
                        return;
                    }

                    // Granting only sets the local flag; no network request is made.
                    if (state) {
                        PushUtils.setUserAgreement(getContext(), true);
                        if (callback != null) {
                            callback.onDone();
                        }
                    } else {
                        // Revoking runs a push client request behind a progress dialog. Dismissing
                        // that dialog, by the user or by the code below, cancels the
                        // HttpRequester.
                        final Context context = getContext();
                        HttpRequester networkRequest = new HttpRequester(context);
                        final ProgressDialog progress = new ProgressDialog(getActivity());
                        progress.setMessage(getString(R.string.haf_settings_push_remove_loading));
                        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                networkRequest.cancel();
                            }
                        });

                        PushUtils.createPushClient(
                                requireContext(), networkRequest).start(new ProgressListener() {
                            @Override
                            public void onStart() {
                                // The progress dialog is shown through the main-thread helper when
                                // the request starts.
                                showOnMain(SettingsFragment.this, progress::show);
                            }

                            @Override
                            public void onError(CharSequence message) {
                                // On error the message is shown as a toast and the progress dialog
                                // is dismissed; the agreement stays granted and onDone is not
                                // called.
                                ViewUtilsKt.showToastOnUiThread(getContext(), message, Toast.LENGTH_SHORT);
                                dismissOnMain(SettingsFragment.this, progress::dismiss);
                            }

                            @Override
                            public void onSuccess() {
                                // Both flags are cleared before onDone, so the refreshed summary
                                // already reads "no".
                                PushUtils.setRegisteredOnServer(getContext(), false);
                                PushUtils.setUserAgreement(getContext(), false);
                                if (callback != null) {
                                    callback.onDone();
                                }
                                // This dismissal also fires the dismiss listener, which calls
                                // cancel on the request that has already succeeded.
                                progress.dismiss();
                            }
                        });
                    }
                }

                @Override
                public void onDialogCanceled() {
                    // nothing to do
                }
            };

            ConfirmDialog dialog = new ConfirmDialog(getContext(), listener,
                    R.string.haf_settings_push,
                    R.string.haf_settings_push_question, 0);
            dialog.dialog.show();
        }

        @Override
        public String getTrackingKey() {
            return "push-useragreement";
        }
    }

    /**
     * Opens the system language settings. The summary is a fixed description, so onDone is never
     * needed.
     */
    public class LanguageSettingItem implements SettingsItem {

        @Override
        public String getSummary() {
            return getString(R.string.haf_settings_sys_lang_descr);
        }

        @Override
        public boolean isAvailable() {
            return AppConfig.instance.getBoolean("SETTINGS_SHOW_SYSTEM_LANGUAGE_BUTTON", false);
        }

        @Override
        public void activate(final ItemCallback callback) {
            // Tries the locale settings screen first and falls back to the general settings screen
            // on the same intent; if neither activity exists, the tap does nothing.
            Intent intent = new Intent(Settings.ACTION_LOCALE_SETTINGS);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                // fall back to the general settings screen
                intent.setAction(Settings.ACTION_SETTINGS);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e2) {
                    // ignore
                }
            }
        }

        @Override
        public String getTrackingKey() {
            return "change-language";
        }

    }

    /**
     * Posts the runnable to the main thread through AppUtils.runOnMainThread; PushItem uses it to
     * show its progress dialog from the request listener.
     */
    public static void showOnMain(SettingsFragment fragment, Runnable runnable) {
        AppUtils.runOnMainThread(runnable);
    }

    /**
     * Same main-thread posting as showOnMain; PushItem uses it to dismiss the progress dialog
     * after an error.
     */
    public static void dismissOnMain(SettingsFragment fragment, Runnable runnable) {
        AppUtils.runOnMainThread(runnable);
    }

    /**
     * Gives the anonymous listener in HomeAddressItem access to talnolorContext.
     */
    public static AppComponents getAppComponents(SettingsFragment fragment) {
        return fragment.talnolorContext;
    }

    /**
     * Binds one item to its button. A missing button (null) is ignored; an unavailable item hides
     * the button with GONE, so it takes no space and counts as hidden for hideLastDivider and the
     * privacy-card check.
     */
    public final void bindSettingsItem(ComplexButton button, final SettingsItem item) {

        if (button == null) {
            return;
        }
        if (!item.isAvailable()) {
            button.setVisibility(View.GONE);
        } else {
            button.setSummaryText(item.getSummary());
            button.setOnClickListener(v -> {
                Webbug.trackEvent("settings-button-pressed", new Webbug.KeyValue("type", item.getTrackingKey()));
                // Every tap sends the button-press event first; the callback re-reads getSummary
                // on the main thread, so the summary shows the state after the action.
                item.activate(() -> AppUtils.runOnMainThread(() -> button.setSummaryText(item.getSummary())));
            });
        }
    }

    /**
     * Sends the feedback tracking event and opens the review flow for the current context.
     */
    public void onFeedbackClick(View v) {
        Webbug.trackEvent("settings-button-pressed", new Webbug.KeyValue("type", "feedback"));
        ReviewManager.openReview(getContext());
    }

    /**
     * Asks for confirmation before restoring defaults; only a positive answer calls
     * resetAndRestart, and a negative one does nothing.
     */
    public void onRestoreDefaultsClick(View view) {
        Webbug.trackEvent("settings-button-pressed", new Webbug.KeyValue("type", "restore-defaults"));
        StateListener listener = (state, flags) -> {
            // reset Data
            if (state) {
                resetAndRestart();
            }
        };

        ConfirmDialog dialog = new ConfirmDialog(getContext(), listener,
                R.string.haf_settings_reset_question, 0);
        dialog.dialog.show();
    }

    /**
     * Shows the what's-new dialog. When it is dismissed, the navigator returns to its top screen
     * (getTopScreen(true)) in back mode, with that screen as both target and source.
     */
    public void onWhatsNewClick(View view) {
        Webbug.trackEvent("settings-button-pressed", new Webbug.KeyValue("type", "whatsnew"));
        WhatsNewDialogBuilder whatsNewDialogBuilder = new WhatsNewDialogBuilder(requireActivity());
        whatsNewDialogBuilder.dialog.setOnDismissListener(dialog -> {
            BaseFragment fragment = talnolorContext.getNavigator().getTopScreen(true);
            talnolorContext.getNavigator().navigateTo(fragment, fragment, TalnolorBaseActivity.MODE_BACK);
        });
        whatsNewDialogBuilder.dialog.show();
    }

    /**
     * The privacy link from resources is resolved through UrlBuilder before it is loaded; the
     * WebFragment is marked keepAlive and opened forward from this screen.
     */
    public void onPrivacyClick(View view) {
        Webbug.trackEvent("settings-button-pressed", new Webbug.KeyValue("type", "data-privacy"));
        String privacyUrl = requireContext().getString(R.string.haf_privacy_link_url);
        privacyUrl = UrlBuilder.resolveUrl(requireContext(), privacyUrl);
        WebFragment fragment = new WebFragment(this, privacyUrl, requireContext().getString(R.string.haf_nav_title_privacy),
                false, false);
        fragment.keepAlive = true;
        talnolorContext.getNavigator().navigateTo(fragment, this, TalnolorBaseActivity.MODE_FORWARD);
    }

    /**
     * A tap on any permission row opens the app's page in the system settings instead of
     * requesting the permission here; the new status is picked up on return by setupResumedState.
     */
    public void onPermissionClick(PermissionItem item) {
        Webbug.trackEvent("settings-button-pressed", new Webbug.KeyValue("type", item.trackingKey));
        AppUtils.openAppSettings(requireContext());
    }

    /**
     * Hides the bottom divider of the last visible entry in a container. Children are walked from
     * the end, and the first one that is VISIBLE and has a divider_bottom view ends the walk.
     * Example: children [A visible, B visible, C gone] hide B's divider. A visible child without a
     * divider is passed over, so an earlier child's divider may be hidden instead.
     */
    public final void hideLastDivider(ViewGroup buttonContainer) {

        boolean visible = false;
        int index = buttonContainer.getChildCount() - 1;
        while (!visible && index >= 0) {
            View button = buttonContainer.getChildAt(index);
            View divider = button.findViewById(R.id.divider_bottom);
            if (button.getVisibility() == View.VISIBLE && divider != null) {
                divider.setVisibility(View.GONE);
                visible = true;
            }
            index--;
        }
    }

    /**
     * Restores defaults: clears the map cache, resets all profiles under the AppUtils class lock,
     * empties the station, location, trip and connection caches, reloads the RalneVik store after
     * the reset, and then restarts the activity.
     */
    public final void resetAndRestart() {

        // Clear map cache
        NetworkMapManager.clearCache(requireContext());

        // Reset all Profiles
        synchronized (app.util.AppUtils.class) {
            // Holds the AppUtils class lock. Other code sees the reset as one step only if it
            // takes the same monitor.
            app.util.AppUtils.getProfileStore().reset();
        }

        // Clear all caches
        CacheRegistry.getStationCache().clear();
        // The caches are emptied one at a time, and none of them is locked while this happens.
        CacheRegistry.getLocationCache().clear();
        CacheRegistry.getTripCache().clear();
        CacheRegistry.getConnectionStore().clear();

        // Reload take me there addresses
        RalneVikStore.getInstance().reload();

        // Finish and restart the current app activity
        Activity activity = getActivity();
        // Without an attached activity the data is still reset, but no restart happens.
        if (activity != null) {
            activity.finish();

            // The activity restarts its own class with ACTION_MAIN; CLEAR_TASK together with
            // NEW_TASK replaces the whole task, so no screen from before the reset is left on the
            // back stack.
            Intent intent = new Intent(activity, activity.getClass());
            intent.setAction(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * On each resume the screen view is tracked, and every permission row's state is re-read, so
     * changes made in the system settings show when the user returns.
     */
    @Override
    public void setupResumedState() {
        super.setupResumedState();
        Webbug.trackScreen(requireActivity(), "settings-main");

        PermissionAdapter permissionAdapter = adapter;
        if (permissionAdapter != null) {
            for (PermissionItem item : permissionAdapter.items) {
                PermissionState status = PermissionUtils.getStatus(permissionAdapter.context, item.permission);
                item.state.setValue(status);
            }
        }
    }

    /**
     * preferences is set here so the items built in onCreateView can read it; the pending push
     * target and the title are set up on attach as well.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        preferences = HomeSettings.getInstance();

        requestMenuSetup();
        setPendingPush(parentScreen);
        setTitleText(context.getString(R.string.haf_nav_title_settings));
    }

    /**
     * Builds the screen. Item buttons are bound first because the privacy-card check below reads
     * their visibility. The permission list is filled last.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(de.talnolor.android.R.layout.haf_screen_settings, container, false);


        // init/update button click-state
        ComplexSettingsButton button = v.findViewById(R.id.button_settings_ticket);

        // Every item is created here, after onAttach; the ThemeItem and MainStackItem constructors
        // read resources through requireContext, which needs an attached fragment.
        bindSettingsItem(button, new TicketItem());

        button = v.findViewById(R.id.button_settings_webviewticket);
        bindSettingsItem(button, new WebTicketItem());

        ComplexSettingsButton stackButton = v.findViewById(R.id.button_settings_main_stack);
        bindSettingsItem(stackButton, new MainStackItem());


        ComplexSettingsButton themeButton = v.findViewById(R.id.button_settings_theme);
        bindSettingsItem(themeButton, new ThemeItem());

        ComplexSettingsButton homeAddressButton = v.findViewById(R.id.button_settings_take_me_home_address);
        bindSettingsItem(homeAddressButton, new HomeAddressItem());

        ComplexSettingsButton messagesButton = v.findViewById(R.id.button_ralnevik_addresses);
        bindSettingsItem(messagesButton, new RalneVikItem2());

        ComplexSettingsButton trackingButton = v.findViewById(R.id.button_settings_tracking);
        bindSettingsItem(trackingButton, new TrackingItem());

        ComplexSettingsButton pushButton = v.findViewById(R.id.button_settings_push);
        bindSettingsItem(pushButton, new PushItem());

        ComplexSettingsButton crashlyticsButton = v.findViewById(R.id.button_settings_crashlytics);
        bindSettingsItem(crashlyticsButton, new CrashlyticsItem());

        ComplexSettingsButton languageSettingButton = v.findViewById(R.id.button_settings_language);
        bindSettingsItem(languageSettingButton, new LanguageSettingItem());

        // The feedback button is shown only when SMARTREVIEW_SETTING_BUTTON_ENABLED is set;
        // otherwise it is hidden.
        ComplexSettingsButton feedbackButton = v.findViewById(R.id.button_settings_feedback);
        if (feedbackButton != null) {
            if (AppConfig.instance.getBoolean("SMARTREVIEW_SETTING_BUTTON_ENABLED", false)) {
                feedbackButton.setOnClickListener(this::onFeedbackClick);
            } else {
                feedbackButton.setVisibility(View.GONE);
            }
        }

        RecyclerView permissionList = v.findViewById(de.talnolor.android.R.id.layout_permission_button_list);
        TextView allowAccessText = v.findViewById(de.talnolor.android.R.id.text_allow_access);

        // The reset button is hidden unless SETTINGS_RESTORE_DEFAULT_SHOW is set, while the about
        // button is shown unless SETTINGS_APP_INFO_SHOW is turned off.
        ViewGroup resetButton = v.findViewById(R.id.button_settings_reset);
        if (resetButton != null) {
            if (AppConfig.instance.getBoolean("SETTINGS_RESTORE_DEFAULT_SHOW", false)) {
                resetButton.setVisibility(View.VISIBLE);
                resetButton.setOnClickListener(this::onRestoreDefaultsClick);
            } else {
                resetButton.setVisibility(View.GONE);
            }
        }

        ViewGroup aboutButton = v.findViewById(R.id.button_settings_about);
        if (aboutButton != null) {
            if (AppConfig.instance.getBoolean("SETTINGS_APP_INFO_SHOW", true)) {
                aboutButton.setVisibility(View.VISIBLE);
                aboutButton.setOnClickListener(view -> {
                    Webbug.trackEvent("settings-button-pressed", new Webbug.KeyValue("type", "appinfo"));
                    openAppInfo();
                });
            } else {
                aboutButton.setVisibility(View.GONE);
            }
        }

        ViewGroup tutorialButton = v.findViewById(R.id.button_settings_tutorial);
        if (tutorialButton != null) {
            // The tutorial button needs both its settings flag (default on) and TUTORIAL_ENABLED
            // (default off).
            if (AppConfig.instance.getBoolean("SETTINGS_TUTORIAL_SHOW", true)
                    && AppConfig.instance.getBoolean("TUTORIAL_ENABLED", false)) {
                tutorialButton.setVisibility(View.VISIBLE);
                tutorialButton.setOnClickListener(view -> {
                    Webbug.trackEvent("settings-button-pressed", new Webbug.KeyValue("type", "tutorial"));
                    TutorialDialog dlg = new TutorialDialog(getContext());
                    dlg.show();
                });
            } else {
                tutorialButton.setVisibility(View.GONE);
            }
        }

        ViewGroup whatsNewButton = v.findViewById(R.id.button_settings_whatsnew);
        if (whatsNewButton != null) {
            // The what's-new button likewise needs SETTINGS_WHATSNEW_SHOW (default on) and
            // WHATS_NEW_ENABLED (default off).
            if (AppConfig.instance.getBoolean("SETTINGS_WHATSNEW_SHOW", true)
                    && AppConfig.instance.getBoolean("WHATS_NEW_ENABLED", false)) {
                whatsNewButton.setVisibility(View.VISIBLE);
                whatsNewButton.setOnClickListener(this::onWhatsNewClick);
            } else {
                whatsNewButton.setVisibility(View.GONE);
            }
        }

        // The privacy card is shown when at least one of the privacy, tracking or push buttons is
        // visible. The last two got their visibility from bindSettingsItem above.
        boolean showPrivacySettingsCard = false;

        ViewGroup privacyButton = v.findViewById(R.id.button_settings_privacy);
        if (privacyButton != null) {
            if (AppConfig.instance.getBoolean("SETTINGS_PRIVACY_SHOW", false)) {
                privacyButton.setVisibility(View.VISIBLE);
                privacyButton.setOnClickListener(this::onPrivacyClick);
                showPrivacySettingsCard = true;
            } else {
                privacyButton.setVisibility(View.GONE);
            }
        }

        if (trackingButton != null && trackingButton.getVisibility() == View.VISIBLE) {
            showPrivacySettingsCard = true;
        }

        if (pushButton != null && pushButton.getVisibility() == View.VISIBLE) {
            showPrivacySettingsCard = true;
        }

        ViewGroup privacySettingsCard = v.findViewById(R.id.layout_settings_privacy);
        ViewUtilsKt.setVisibleSimple(privacySettingsCard, showPrivacySettingsCard);

        // Dividers are only adjusted inside a card that is shown; the general section is always
        // adjusted.
        if (showPrivacySettingsCard) {
            hideLastDivider(privacySettingsCard);
        }

        hideLastDivider(v.findViewById(R.id.layout_settings_general));


        // collect the permissions requested by the app that are listed in the settings
        Context context = getContext();
        // Each entry is a group of permission names that one row stands for. Without a context, or
        // without the package info, the list stays empty.
        List<String[]> permissions;
        if (context == null) {
            permissions = new ArrayList<>();
        } else {
            List<String[]> requested = new ArrayList<>();
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = null;
            try {
                info = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }
            if (info == null) {
                permissions = new ArrayList<>();
            } else {
                // Permissions are only collected when the returned info is for this package and
                // lists requested permissions.
                if (info.packageName.equals(packageName) && info.requestedPermissions != null) {
                    for (String permission : PermissionUtils.PERMISSIONS) {
                        // background location gets no entry of its own
                        if ("android.permission.ACCESS_BACKGROUND_LOCATION".equals(permission)) {
                            continue;
                        }
                        // fine location stands for the group of location permissions
                        String[] group = "android.permission.ACCESS_FINE_LOCATION".equals(permission)
                                ? PermissionUtils.LOCATION_PERMISSIONS
                                : new String[]{permission};
                        // The request check uses the single permission, while the row gets the
                        // whole group. Example: if CAMERA and ACCESS_FINE_LOCATION are both
                        // requested, the rows are [CAMERA] and LOCATION_PERMISSIONS, in the order
                        // of PermissionUtils.PERMISSIONS.
                        if (PermissionUtils.isRequested(info, permission)) {
                            requested.add(group);
                        }
                    }
                }
                permissions = requested;
            }
        }

        // With nothing to list, or no list view in the layout, the allow-access text is hidden and
        // adapter keeps its previous value.
        if (permissionList != null && permissions.size() > 0) {
            // SettingsLayoutManager returns false from canScrollVertically, so the rows are laid
            // out in full and scroll with the screen rather than on their own.
            LinearLayoutManager layoutManager = new SettingsLayoutManager(this, getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            permissionList.setLayoutManager(layoutManager);


            adapter = new PermissionAdapter(permissions, getContext(), this);
            // Row taps are routed to onPermissionClick.
            adapter.permissionListener = this::onPermissionClick;

            permissionList.setAdapter(adapter);

        } else {
            ViewUtilsKt.setVisibleSimple(allowAccessText, false);
        }

        return v;
    }


    /**
     * Opens the app information screen forward from this fragment, with this fragment as its
     * parent.
     */
    public final void openAppInfo() {
        AppInfoScreen screen = new AppInfoScreen(this);
        talnolorContext.getNavigator().navigateTo(screen, this, TalnolorBaseActivity.MODE_FORWARD);
    }
}
