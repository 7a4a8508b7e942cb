/*
 * Runs a WidgetUpdater for the job's widget ids on a new thread. While background data is
 * restricted, the service is held in the foreground during the update. The job is reported
 * finished once the update is done.
 */
package de.talnolor.widget.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;

import app.util.AppUtils;
import app.widget.WidgetUpdater;

public class WidgetJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {

        final int[] widgetIds = params.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_ID);
        final boolean foreground = params.getExtras().getBoolean("widget.foreground", false);

        WidgetUpdater widgetUpdater = new WidgetUpdater(this, widgetIds) {
            @Override
            public void run() {
                boolean dataRestricted = AppUtils.isDataRestricted(WidgetJobService.this, foreground, false);
                if (dataRestricted) {
                    AppUtils.startWidgetForeground(WidgetJobService.this);
                }

                super.run();

                if (dataRestricted) {
                    WidgetJobService.this.stopForeground(true);
                }

                WidgetJobService.this.jobFinished(params, false);
            }
        };

        new Thread(widgetUpdater)
                .start();
        // Returning true keeps the job alive until jobFinished is called from the worker thread;
        // onStopJob returns false, so a stopped job is not rescheduled.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        stopForeground(true);
        return false;
    }
}
