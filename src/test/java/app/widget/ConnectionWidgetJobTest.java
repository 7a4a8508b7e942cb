/*
 * Robolectric tests of the connection widget's update path. update() creates a widget in the
 * shadow AppWidgetManager and stores a ConnectionRequest under its id in the "widgetdata" profile.
 * It then calls the provider's onUpdate, runs WidgetJobService on pending job 0 with JobParameters
 * built by reflection, and returns the widget's rendered view. One test checks the header, the
 * trip rows, an HH:MM departure and a delayed next job. The other test moves the clock to hour 10
 * so that no trip is found.
 */
package app.widget;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Constructor;
import java.util.List;

import app.connection.ConnectionRequest;
import app.push.subscription.TalnolorDateTime;
import app.storage.Storage;
import app.util.AppUtils;
import app.widget2.WidgetIds;
import de.talnolor.android.R;
import de.talnolor.data.Location;
import de.talnolor.widget.services.WidgetJobService;
import start.TestApp;
import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A connection widget on the home screen: Android's update plans a widget job, the job
 * loads the trips of the widget's request from the journey planner and shows them, then plans the
 * next update.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionWidgetJobTest {
    @Test
    public void widgetJobShowsTripsAndPlansNextUpdate() throws Exception {
        View view = update("Rosenhang", "Universität Nord");

        // The header joins the start and target names with a line break.
        assertEquals("Rosenhang\nUniversität Nord", ((TextView) view.findViewById(R.id.widget_top_location)).getText().toString());
        assertTrue(((android.view.ViewGroup) view.findViewById(R.id.widget_member_layout)).getChildCount() > 0);
        TextView departure = view.findViewById(R.id.widget_start_time);
        // The message argument is the shown text, so a failure prints what the widget showed
        // instead of the two-digit, colon, two-digit time.
        assertTrue(departure.getText().toString(), departure.getText().toString().matches("\\d\\d:\\d\\d"));
        // the next update is planned
        JobScheduler jobs = ((JobWidgetScheduler) AppUtils.getWidgetScheduler(RuntimeEnvironment.getApplication())).jobScheduler;
        // Job 0 is read again here. The loop in update() waited for a new JobInfo to replace the
        // one that ran, and a minimum latency above zero means the next update is delayed rather
        // than immediate.
        assertTrue(jobs.getPendingJob(0).getMinLatencyMillis() > 0);
    }

    @Test
    public void widgetWithoutTripsSaysSo() throws Exception {
        // the bus from Am Seeufer runs in the morning only
        TestApp.atLocalHour(10);
        // The finally block restores the time zone even when the assertion fails, so later tests
        // do not run at hour 10.
        try {
            View view = update("Am Seeufer", "Lindenallee");
            assertEquals("No connection found.", ((TextView) view.findViewById(R.id.widget_default_text)).getText().toString());
        } finally {
            TestApp.restoreZone();
        }
    }

    /** The widget of the request from and to the stops, as Android updates it through its job. */
    private static View update(String from, String to) throws Exception {
        StubServers.startAll();
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ShadowAppWidgetManager widgets = shadowOf(manager);
        // The id returned here keys both the stored request and the getViewFor lookup at the end.
        int id = widgets.createWidget(WidgetIds.class, R.layout.haf_widget_connection);
        // the widget's request, as its configuration stores it
        Location start = new Location(from);
        start.setType(1);
        Location target = new Location(to);
        target.setType(1);
        Storage widgetData = AppUtils.getProfileByName("widgetdata");
        widgetData.putString(String.valueOf(id), new ConnectionRequest(start, target, new TalnolorDateTime()).serialize());
        // Android asks the provider for an update
        new WidgetIds().onUpdate(context, manager, new int[]{id});

        JobScheduler jobs = ((JobWidgetScheduler) AppUtils.getWidgetScheduler(context)).jobScheduler;
        // The job that onUpdate scheduled is checked to target WidgetJobService, and then the test
        // starts that service itself.
        JobInfo job = jobs.getPendingJob(0);
        assertEquals(WidgetJobService.class.getName(), job.getService().getClassName());
        WidgetJobService service = Robolectric.setupService(WidgetJobService.class);
        service.onStartJob(parameters(job));
        // This settles at most five times and stops as soon as pending job 0 is a different
        // JobInfo object than the one run. After five rounds the view is returned anyway, and the
        // callers' assertions decide.
        for (int i = 0; i < 5 && job == jobs.getPendingJob(0); i++) {
            TestApp.settle();
        }

        return widgets.getViewFor(id);
    }

    /** The parameters Android hands a job: its id and extras. */
    private static JobParameters parameters(JobInfo job) throws Exception {
        // The constructor is taken by reflection: the declared one with the most parameters wins,
        // whatever its signature on the running Android level.
        Constructor<?> longest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (longest == null || c.getParameterCount() > longest.getParameterCount()) {
                longest = c;
            }
        }
        Class<?>[] types = longest.getParameterTypes();
        Object[] args = new Object[types.length];
        // Only PersistableBundle, int and boolean parameters get values; any other type stays
        // null. For example, the types (IBinder, int, PersistableBundle, boolean) become (null, 0,
        // extras, false), so the job id is 0, matching job 0 here.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == PersistableBundle.class) {
                args[i] = job.getExtras();
            } else if (types[i] == int.class) {
                args[i] = 0;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            }
        }
        // setAccessible lets newInstance call the chosen constructor even when it is not public.
        longest.setAccessible(true);
        return (JobParameters) longest.newInstance(args);
    }
}
