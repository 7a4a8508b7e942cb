/*
 * Supplies a title for a connection request. When option profiles are enabled, the current profile
 * exists, stale is not set, and the profile's option 335 equals the request's, the title names the
 * active profile, with a placeholder for an empty name. Otherwise it is text built from the
 * connection option group for the request. The profile store is fetched only when profiles are
 * enabled in configuration.
 */
package app.common;

import android.content.Context;

import app.common.options.OptionGroupLoader;
import app.common.options.StationTableBuilder;
import app.connection.ConnectionRequest;
import app.core.AppConfig;
import app.events.request.ConnectionRequestBase;
import app.storage.profile.Profile;
import app.storage.profile.ProfileStore;
import app.util.AppUtils;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.data.request.options.ui.OptionUiGroup;

public class ProfileTitleProvider implements Titled {
    public Context context;

    public ConnectionRequest profile;

    public boolean isSupported;

    public ProfileStore profileState;

    public boolean stale;

    public ProfileTitleProvider(Context context, ConnectionRequest profile) {
        this.context = context;
        this.profile = profile;

        if (MainConfig.INSTANCE.isConnOptionsProfilesEnabled()) {
            profileState = AppUtils.getProfileStore();
        }
        this.isSupported = AppConfig.instance.shouldShowProductsDescription(profile);
    }

    @Override
    public String getTitle() {
        if (profileState == null || profileState.getCurrentProfile() == null || stale) {
            return buildTitle();
        }

        if (profileState != null) {
            Profile currentProfile = profileState.getCurrentProfile();
            if (currentProfile != null) {
                ConnectionRequestBase currentProfileRequest = currentProfile.request;
                ConnectionRequestBase profileRequest = profile;
                // Only option 335 is compared, so requests differing in other options still count
                // as the active profile.
                boolean same = profileRequest instanceof ConnectionRequestBase
                        && currentProfileRequest.getOption(335).equals(profileRequest.getOption(335));
                if (!same) {
                    return buildTitle();
                }

                String profileName = currentProfile.name;
                if (profileName.isEmpty()) {
                    profileName = context.getString(R.string.haf_option_active_profile_noname);
                }
                return context.getString(R.string.haf_option_active_profile_format, profileName);
            }
        }
        return "";
    }

    /**
     * Loads the option UI group from a raw resource on every call and renders the request's
     * options through it, passing isSupported along.
     */
    public final String buildTitle() {
        OptionUiGroup stationTable = OptionGroupLoader.load(
                context,
                de.talnolor.android.R.raw.haf_gui_connection_options);

        return StationTableBuilder.build(context, stationTable, profile, isSupported).getText();
    }
}
