package start;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import app.push.subscription.TalnolorDateTime;
import de.talnolor.main.TalnolorApp;
import stubs.StubServers;

/**
 * The program's start for tests, as the start command does it: the stand-in servers run, a person
 * grants the permissions, TalnolorApp opens, its consent is accepted and the startup tasks run.
 */
public final class TestApp {
    private static final TimeZone ZONE = TimeZone.getDefault();

    /** The default time zone becomes one where it is now the hour given (the app's and the journey planner's local time). */
    public static void atLocalHour(int hour) {
        int utc = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(((hour - utc) % 24 + 35) % 24 - 11)));
        TalnolorDateTime.cachedHour = 0;
    }

    /** The time zone as before atLocalHour. */
    public static void restoreZone() {
        TimeZone.setDefault(ZONE);
        TalnolorDateTime.cachedHour = 0;
    }

    private TestApp() {
    }

    /** Starts the stand-in servers and TalnolorApp, and accepts the consent dialog. */
    public static TalnolorApp start() throws Exception {
        return start(null);
    }

    /** Starts as {@link #start()} does, with the intent Android hands TalnolorApp (null: the launcher's). */
    public static TalnolorApp start(Intent intent) throws Exception {
        StubServers.startAll();
        // the app keeps its storage in a static field: each test's application gets its own
        app.util.AppUtils.storageManager = null;
        app.store.FusedLocationProvider.instance = null;
        StartProgram.SERVICES.clear();
        StartProgram.grantPermissions();
        TalnolorApp app = Robolectric.buildActivity(TalnolorApp.class, intent).setup().get();
        StartProgram.settle();
        // The consent is asked once in a test class: the app keeps its answer in static state.
        if (find(app, "id/accept_button") != null) {
            click(app, "id/accept_button");
        }
        return app;
    }

    /** Clicks the view with the id ("id/NAME") or text on top and lets the app's work run. */
    public static void click(Activity activity, String what) throws InterruptedException {
        View view = StartProgram.find(activity, what);
        if (view == null) {
            throw new AssertionError("no view " + what);
        }
        StartProgram.click(view);
        StartProgram.settle();
    }

    /** Chooses the toolbar menu entry with the title and lets the app's work run. */
    public static void menu(Activity activity, String title) throws InterruptedException {
        if (!StartProgram.selectMenu(activity, title)) {
            throw new AssertionError("no menu entry " + title);
        }
        StartProgram.settle();
    }

    /** Chooses the tab with the title in the window on top and lets the app's work run. */
    public static void tab(Activity activity, String title) throws InterruptedException {
        if (!StartProgram.selectTab(activity, title)) {
            throw new AssertionError("no tab " + title);
        }
        StartProgram.settle();
    }

    /** The view with the id ("id/NAME") or text in the window on top, or null. */
    public static View find(Activity activity, String what) {
        return StartProgram.find(activity, what);
    }

    /** The device's GPS has a fix at the position, as the device gives it. */
    public static void placeDevice(double latitude, double longitude) {
        StartProgram.placeDevice(latitude, longitude);
    }

    /** Runs the work on a worker thread, as Android runs a job's work, while the main looper goes on. */
    public static void onWorkerThread(Runnable work) throws InterruptedException {
        Thread worker = new Thread(work);
        worker.start();
        while (worker.isAlive()) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            worker.join(50);
        }
    }

    /** Lets the main looper and the app's background work run for a while. */
    public static void settle() throws InterruptedException {
        StartProgram.settle();
    }

    /**
     * Creates the app's service as Android does and lets a later bindService reach its binder
     * (Robolectric connects bound services only to a binder it is given).
     */
    public static <T extends Service> T bindable(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(context, type), new ComponentName(context, type), service.onBind(new Intent(context, type)));
        StartProgram.SERVICES.put(type.getName(), service);
        return service;
    }
}
