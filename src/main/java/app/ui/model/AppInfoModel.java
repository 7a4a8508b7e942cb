package app.ui.model;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import app.common.AppUtils;

/**
 * What the about screen shows: the app's version and build, the server interface version and the
 * device. Tapping the version opens the system's page for the app.
 */
public class AppInfoModel {

    public final Context context;
    public final List<InfoLine> lines = new ArrayList<>();

    public AppInfoModel(Context context) {
        this.context = context;
        final Context appContext = context;
        lines.add(new InfoLine("Version", AppUtils.getAppVersionName(context), () -> AppUtils.openAppSettings(appContext)));
        lines.add(new InfoLine("Build", String.valueOf(AppUtils.getVersionCode()), null));
        String label = AppUtils.getBuildVersionLabel();
        if (label != null) {
            lines.add(new InfoLine("Build label", label, null));
        }
        String hciVersion = AppUtils.getBuildConfigField("HCI_VERSION");
        if (hciVersion != null) {
            lines.add(new InfoLine("HCI", hciVersion, null));
        }
        lines.add(new InfoLine("Device", Build.MANUFACTURER + " " + Build.MODEL, null));
        lines.add(new InfoLine("Android", Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")", null));
    }

    /** One line of the info table; action is run when the value is tapped, null for none. */
    public static class InfoLine {
        public final String label;
        public final String value;
        public final Runnable action;

        public InfoLine(String label, String value, Runnable action) {
            this.label = label;
            this.value = value;
            this.action = action;
        }
    }
}
