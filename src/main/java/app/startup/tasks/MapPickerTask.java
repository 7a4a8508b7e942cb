/*
 * In debug builds with a TalnolorBaseActivity, builds a map screen on the main thread and stores
 * it in the activity's mapScreen2 field; otherwise it completes at once.
 */
package app.startup.tasks;

import android.app.Activity;

import app.common.AppUtils;
import app.core.AppComponents;
import app.core.AppConfig;
import app.core.TalnolorBaseActivity;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;

import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.maps.screen.ExpandingMapScreen;

public class MapPickerTask extends StartupTask {
    public MapPickerTask(final TaskCallback callback) {
        super(TaskType.NORMAL, callback);
    }

    @Override
    public void run() {
        final Activity activity = getActivity();
        if (AppUtils.debugEnabled && activity instanceof TalnolorBaseActivity) {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    BasicMapScreen mapScreen;
                    // The config's expanding-map flag picks ExpandingMapScreen over
                    // BasicMapScreen.
                    if (AppConfig.instance.isRequestExpandingMap()) {
                        mapScreen = new ExpandingMapScreen("picker", (AppComponents) activity, null, true, true);
                    } else {
                        mapScreen = new BasicMapScreen(null, (AppComponents) activity, null);
                    }
                    ((TalnolorBaseActivity)activity).mapScreen2 = mapScreen;
                    // Completed inside the main-thread runnable, so completion is reported only
                    // after mapScreen2 has been set.
                    complete();
                }
            });
        } else {
            complete();
        }
    }
}
