/*
 * Keeps the splash visible for at least SHOW_SPLASH_MIN_MILLISEC (default 0), measured from when
 * the task was constructed, by sleeping inside run() for whatever time is left.
 */
package app.startup.tasks;

import android.app.Activity;
import android.content.Intent;

import app.common.SharedInstance;
import app.core.AppConfig;
import c.a.n.startup.StartupTask;
import c.a.n.startup.TaskCallback;
import c.a.n.startup.TaskType;

public class SplashDelayTask extends StartupTask {
    public final long startTimeMillis;

    public SplashDelayTask(TaskCallback callback) {
        super(TaskType.HIGH, callback);

        SharedInstance.getInstance();
        startTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void run() {
        long showSplashMinMilliseconds = AppConfig.instance.getLong("SHOW_SPLASH_MIN_MILLISEC", 0);
        SharedInstance.getInstance();
        long currentTime = System.currentTimeMillis();
        // For example, a 2000 ms minimum with 500 ms already passed waits 1500 ms as ten sleeps of
        // 150 ms. The remainder of waitTime / 10 is dropped, and zero or a negative value means no
        // wait.
        long waitTime = showSplashMinMilliseconds - (currentTime - startTimeMillis);
        Activity activity = getActivity();
        // Launching with the get-stop intent action skips the wait, but only when SHOW_SPLASH is
        // on.
        if (AppConfig.instance.getBoolean("SHOW_SPLASH", false) && activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null && "de.talnolor.android.ACTION_GET_STOP".equals(intent.getAction())) {
                waitTime = 0;
            }
        }
        if (waitTime > 0) {
            try {
                long w = waitTime / 10;
                for (int i = 0; i < 10; i++) {
                    Thread.sleep(w);
                }
            } catch (Exception e) {
            }
        }
        complete();
    }
}
