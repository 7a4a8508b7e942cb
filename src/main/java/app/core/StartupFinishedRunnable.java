package app.core;

import app.session.ActivitySession;

/**
 * Posted to the main thread when all startup tasks of an activity are done: tells the activity,
 * unless it was finished or replaced by a newer session of itself in the meantime.
 */
public final class StartupFinishedRunnable implements Runnable {

    public final TalnolorBaseActivity.StartupCallback callback;
    public final ActivitySession session;

    public StartupFinishedRunnable(TalnolorBaseActivity.StartupCallback callback, ActivitySession session) {
        this.callback = callback;
        this.session = session;
    }

    @Override
    public void run() {
        TalnolorBaseActivity activity = callback.this$0;
        if (activity.isFinishing() || !session.isCurrent()) {
            return;
        }
        callback.onStartupFinished();
    }
}
