/*
 * Schedules widget updates with JobScheduler, running WidgetJobService with the widget ids and a
 * foreground flag as extras. Every job uses id 0 from buildJobInfo, so a new immediate or timed
 * job replaces the pending one. reschedule clears all jobs and, when stored requests exist and the
 * preferences allow, queues one job delayed until the next update time.
 */
package app.widget;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PersistableBundle;

import app.events.request.ConnectionRequestBase;
import app.storage.SharedPrefsStorage;
import app.storage.Storage;
import app.util.AppUtils;
import app.widget2.WidgetIds;

import de.talnolor.widget.services.WidgetJobService;

public class JobWidgetScheduler implements WidgetScheduler {

    public final Context context;
    public final JobScheduler jobScheduler;

    public JobWidgetScheduler(Context context) {
        this.context = context;
        this.jobScheduler = context.getSystemService(JobScheduler.class);
    }

    /**
     * Cancels all pending widget jobs.
     */
    @Override
    public void cancel() {
        // cancelAll removes every job this app has scheduled, not only widget jobs.
        jobScheduler.cancelAll();
    }

    /**
     * Schedules an immediate update for all widgets.
     */
    @Override
    public void scheduleDefault() {
        scheduleJob(WidgetIds.getIds(context), false);
    }

    /**
     * Reschedules the widget updates.
     */
    @Override
    public void reschedule() {
        SharedPreferences prefs = context.getSharedPreferences("prefer", Context.MODE_PRIVATE);
        boolean hadRequests = false;

        int[] ids = WidgetIds.getIds(context);
        if (ids.length > 0) {
            Storage storage = AppUtils.getProfileByName("widgetdata");

            for (int id : ids) {
                String key = String.valueOf(id);
                ConnectionRequestBase request = ConnectionRequestBase.decode(((SharedPrefsStorage)storage).getString(key));
                if (request != null) {
                    hadRequests = true;
                    break;
                }
            }
        }

        // Jobs are cleared before the checks below, so with no requests, or with 'active' or
        // 'screen' off, nothing stays scheduled.
        jobScheduler.cancelAll();

        if (!hadRequests || !prefs.getBoolean("active", true) || !prefs.getBoolean("screen", true)) {
            return;
        }

        // This is the delay until the next update, clamped at 0 when that time has already passed.
        // For example, a next update 90,500 ms ahead gives a minimum latency of 90,500 ms.
        long nextUpdate = Math.max(0, WidgetUpdater.getNextUpdateTime(context) - System.currentTimeMillis());
        long seconds = nextUpdate / 1000;

        JobInfo.Builder job = buildJobInfo(ids, false)
                .setMinimumLatency(nextUpdate);
        // setRequiresBatteryNotLow exists only from Android 8.0 (API 26), so older devices get the
        // job without that constraint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            job.setRequiresBatteryNotLow(true);
        }
        jobScheduler.schedule(job.build());
    }

    /**
     * Schedules an immediate job for the specified widgets.
     *
     * @param widgetId Array of widgets to be updated.
     * @param foreground Passed to the job as the foreground flag.
     */
    @Override
    public void scheduleJob(int[] widgetId, boolean foreground) {
        // An override deadline of 0 lets the job run as soon as the system can, without waiting
        // for other constraints.
        JobInfo.Builder builder = buildJobInfo(widgetId, foreground)
                .setOverrideDeadline(0);
        jobScheduler.schedule(builder.build());
    }

    public final JobInfo.Builder buildJobInfo(int[] widgetId, boolean foreground) {
        ComponentName widgetJobService = new ComponentName(context, WidgetJobService.class);
        PersistableBundle extras = new PersistableBundle();
        extras.putIntArray("appWidgetId", widgetId);
        extras.putBoolean("widget.foreground", foreground);
        return new JobInfo.Builder(0, widgetJobService).setExtras(extras);
    }
}
