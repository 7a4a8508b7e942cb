/*
 * Handles a tap on one entry of the more screen by switching on the ordinal of the item's action
 * type. Ordinal 2 launches another app whose package name is read from preferences, ordinal 1
 * opens a URL either externally or in a WebFragment, and ordinal 0 opens a named internal screen
 * or dialog. Internal screens are pushed forward on top of the MoreScreen held here, and any other
 * ordinal does nothing.
 */
package app.datetime;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.common.AppUtils;
import app.core.AppConfig;
import app.tutorial.TutorialDialog;
import app.dialog.WhatsNewDialogBuilder;
import app.map.listeners.NetworkMapFragment;
import app.net.http.UrlBuilder;
import app.ui.base.BaseFragment;
import app.ui.base.WebFragment;

import de.talnolor.android.R;
import de.talnolor.app.MainConfig;
import de.talnolor.data.more.MoreScreenItem;
import app.core.TalnolorBaseActivity;

/**
 * This class implements what happens when the user clicks on any item in the more screen list.
 */
public final class MoreItemClickListener
implements View.OnClickListener {
    public final MoreScreenItem item;
    public final MoreScreen moreScreen;

    public MoreItemClickListener(MoreScreenItem moreScreenItem, MoreScreen moreScreen, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        this.item = moreScreenItem;
        this.moreScreen = moreScreen;
    }

    @Override
    public final void onClick(View pView) {
        MoreScreen moreScreen = this.moreScreen;
        MoreScreenItem moreScreenItem = item;

        BaseFragment screen = null;
        boolean shouldNavigate;

        // Switching on ordinal() ties each case to the declaration order of the action-type
        // constants, so reordering them changes which branch runs.
        switch (moreScreenItem.getActionType().ordinal()) {
            case 2:
                // start the configured app
                String packageName = MainConfig.instance.preferences.getString(moreScreenItem.getActionTarget(), null);
                if (packageName != null) {
                    AppUtils.startAppOrStore(moreScreen.requireContext(), packageName, true);
                }
                break;

            case 1:
                // open a web page
                String targetUrl;
                boolean openExternal = Boolean.TRUE.equals(moreScreenItem.getExtBrowser());
                Context context = moreScreen.requireContext();
                String url = moreScreenItem.getActionTarget();
                // The URL comes from the preference named by the action target; if the target is
                // null or the preference is unset, the item's target resource name is looked up as
                // a string resource in this package instead.
                if (url == null || (url = MainConfig.instance.preferences.getString(url, null)) == null) {
                    Resources resources = context.getResources();
                    url = resources.getString(resources.getIdentifier(moreScreenItem.getActionTargetRes(), "string", context.getPackageName()));
                }
                // Placeholders are substituted after the URL is resolved: model and app version
                // are URI-encoded, the SDK level is the plain number (for example 30), and flavor
                // and application ID are inserted as read from BuildConfig.
                targetUrl = UrlBuilder.resolveUrl(moreScreen.requireContext(), url)
                        .replace("<PARAM_MODEL>", Uri.encode(Build.MODEL))
                        .replace("<PARAM_SYST_VER>", String.valueOf(Build.VERSION.SDK_INT))
                        .replace("<PARAM_APP_VER>", Uri.encode(AppUtils.getVersionName(false)))
                        .replace("<PARAM_ENV>", (String) AppUtils.getBuildConfigField("FLAVOR"))
                        .replace("<PARAM_APP_ID>", (String) AppUtils.getBuildConfigField("APPLICATION_ID"));
                if (openExternal) {
                    AppUtils.viewUri(moreScreen.requireContext(), targetUrl, 0);
                } else {
                    // The item title is a string resource name resolved at click time, with an
                    // empty string passed as the default.
                    String title = app.util.AppUtils.getStringByName(moreScreen.requireContext(), moreScreenItem.getTitle(), "");
                    WebFragment web = new WebFragment(moreScreen, targetUrl, title, false, false);
                    moreScreen.getNavigator().navigateTo(web, moreScreen, TalnolorBaseActivity.MODE_FORWARD);
                }
                break;

            case 0:
                // open an internal screen or dialog
                String target = moreScreenItem.getActionTarget();
                shouldNavigate = false;
                // Null targets skip both lookups. Each of the four named screens below is pushed
                // forward on top of the more screen and ends the handler.
                if (target != null) {

                    switch (target) {
                        case "appinfo":
                            screen = new AppInfoScreen(moreScreen);
                            break;
                        case "networkmaps":
                            screen = new NetworkMapFragment(moreScreen,
                                    AppConfig.instance.preferences.getString("NETWORKMAP_GROUP_FILTER_NET", null),
                                    true,
                                    0,
                                    R.drawable.haf_netzplan_preview);
                            break;
                        case "privacy":
                            screen = new WebFragment(moreScreen,
                                    UrlBuilder.resolveUrl(moreScreen.requireContext(), moreScreen.requireContext().getString(de.talnolor.common.R.string.haf_privacy_link_url)),
                                    moreScreen.requireContext().getString(de.talnolor.common.R.string.haf_nav_title_privacy),
                                    false, false);
                            ((WebFragment) screen).privacyMode = true;
                            break;
                        case "settings":
                            screen = new SettingsFragment(moreScreen);
                            break;
                    }
                    if (screen != null) {
                        // shouldNavigate records that a screen was pushed so the dialog lookup
                        // below is skipped.
                        moreScreen.getNavigator().navigateTo(screen, moreScreen, TalnolorBaseActivity.MODE_FORWARD);
                        shouldNavigate = true;
                    }
                    if (shouldNavigate) {
                        return;
                    }
                }

                // Targets not matched above reach this second lookup for the tutorial, imprint and
                // what's-new entries; an unknown target does nothing.
                target = moreScreenItem.getActionTarget();
                if (target != null) {
                    // Each case compares the hash code first and then confirms with equals, so a
                    // different string with a colliding hash only breaks out.
                    switch (target.hashCode()) {
                        case 193276766:
                            if (!target.equals("tutorial")) {
                                break;
                            }
                            TutorialDialog tutorialDialog = new TutorialDialog(moreScreen.getContext());
                            tutorialDialog.show();
                            break;
                        case 1926118409:
                            if (!target.equals("imprint")) {
                                break;
                            }
                            app.util.AppUtils.showImprint(moreScreen, moreScreen.getContext(), moreScreen.getNavigator());
                            break;
                        case 1934792977:
                            if (!target.equals("whatsnew")) {
                                break;
                            }
                            WhatsNewDialogBuilder whatsNewDialogBuilder = new WhatsNewDialogBuilder(moreScreen.requireActivity());
                            // When the what's-new dialog is dismissed, ScreenDismissListener
                            // navigates forward to the more screen again.
                            ScreenDismissListener screenDismissListener = new ScreenDismissListener(moreScreen);
                            whatsNewDialogBuilder.dialog.setOnDismissListener(screenDismissListener);
                            whatsNewDialogBuilder.dialog.show();
                            break;
                    }

                }


        }
    }
}
