package start;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import core.shared.ui.TabDefinition;
import de.talnolor.ui.view.TabHostView;
import stubs.StubServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the host's part. Starts the stand-in servers, opens the activity in
 * Robolectric, performs the steps of -Dstart.steps (separated by ";"): "click:TEXT", "click:id/NAME",
 * "type:id/NAME=TEXT", "tab:TITLE", "menu:TITLE" (an entry of the toolbar's menu), "scroll:TEXT" (or "scroll:id/NAME": scrolls
 * until the view is on the screen), "back", "wait"; after each step it prints the views and texts on the screen
 * and writes a PNG of it to target/start/. -Dstart.activity, -Dstart.action and -Dstart.uri give
 * another activity and intent; -Dstart.log=1 prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    @Test
    public void start() throws Exception {
        if (System.getProperty("start.log") != null) {
            ShadowLog.stream = System.out;
        }
        StubServers.startAll();
        try {
            SERVICES.clear();
            grantPermissions();
            String position = System.getProperty("start.position");
            if (position != null) {
                String[] at = position.split(",");
                placeDevice(Double.parseDouble(at[0].trim()), Double.parseDouble(at[1].trim()));
            }
            Intent intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
            intent.setClassName(RuntimeEnvironment.getApplication(),
                    System.getProperty("start.activity", "de.talnolor.main.TalnolorApp"));
            String uri = System.getProperty("start.uri");
            if (uri != null) {
                intent.setData(Uri.parse(uri));
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            // as on the device, Firebase hands the app its push token
            Robolectric.buildService(de.talnolor.firebase.messaging.MessagingService.class).create().get().onNewToken("device-token-1");
            // the app's screens bind these services
            TestApp.bindable(de.talnolor.navigation.NavigationService.class);
            TestApp.bindable(de.talnolor.maps.NetworkMapService.class);
            int n = 0;
            show(activity, n++, "start");
            for (String step : System.getProperty("start.steps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty()) continue;
                if (step.equals("back")) {
                    activity.onBackPressed();
                } else if (step.startsWith("click:")) {
                    View view = find(activity, step.substring(6));
                    if (view == null) throw new AssertionError("no view " + step);
                    click(view);
                } else if (step.startsWith("scroll:")) {
                    View view = find(activity, step.substring(7));
                    if (view == null) throw new AssertionError("no view " + step);
                    view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
                } else if (step.startsWith("type:")) {
                    String[] target = step.substring(5).split("=", 2);
                    View view = find(activity, target[0]);
                    if (!(view instanceof EditText)) throw new AssertionError("no text field " + target[0]);
                    ((EditText) view).setText(target[1]);
                } else if (step.startsWith("menu:")) {
                    if (!selectMenu(activity, step.substring(5))) throw new AssertionError("no menu entry " + step);
                } else if (step.startsWith("tab:")) {
                    if (!selectTab(activity, step.substring(4))) throw new AssertionError("no tab " + step);
                } else if (!step.equals("wait")) {
                    throw new AssertionError("unknown step " + step);
                }
                settle();
                show(activity, n++, step);
            }
        } finally {
            StubServers.stopAll();
        }
    }

    /** A person grants the permissions the app asks for. */
    static void grantPermissions() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        }
    }

    /** The services the app started or bound, by class name, as Android keeps them running. */
    static final Map<String, Service> SERVICES = new HashMap<>();
    static int startId;

    /** The device's GPS has a fix at the position (-Dstart.position=LAT,LON). */
    static void placeDevice(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * Runs the services the app started, as Android does: one that runs already (bound, or started
     * before and not stopped) gets the start command, else it is created first.
     */
    @SuppressWarnings("unchecked")
    static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = SERVICES.get(name);
            if (service == null || shadowOf(service).isStoppedBySelf()) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
                SERVICES.put(name, service);
            }
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /** Lets the main looper and the app's background work run for a while. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            try {
                runStartedServices();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // the app's clock goes on with the time waited, so work it posts with a delay runs too
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window on top: a dialog that is showing, else the activity's. */
    static View top(Activity activity) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    static View find(Activity activity, String what) {
        View root = top(activity);
        if (what.startsWith("id/")) {
            int id = activity.getResources().getIdentifier(what.substring(3), "id", activity.getPackageName());
            return id == 0 ? null : root.findViewById(id);
        }
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View view : all) {
            // a button without text (an icon) is found by its description
            if (view.isShown() && (view instanceof TextView && what.contentEquals(((TextView) view).getText())
                    || what.equals(String.valueOf(view.getContentDescription())))) {
                View clickable = view;
                while (!clickable.isClickable() && clickable.getParent() instanceof View && !(clickable.getParent() instanceof AbsListView)) {
                    clickable = (View) clickable.getParent();
                }
                return clickable.isClickable() || clickable.getParent() instanceof AbsListView ? clickable : view;
            }
        }
        return null;
    }

    /** Taps the view: a row of a list (or grid) is the list's item click, as a person's tap on it is. */
    static void click(View view) {
        if (!view.isClickable() && view.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /**
     * Robolectric's TabHost keeps tabs as specs, not views: the tab titles of the app's tab hosts come
     * from there, and a tab is chosen through its host.
     */
    static List<String> tabTitles(TabHostView host) {
        List<String> titles = new ArrayList<>();
        if (host.tabs != null) {
            for (TabDefinition tab : host.tabs) {
                TabHost.TabSpec spec = shadowOf(host).getSpecByTag(tab.tag);
                titles.add(spec == null ? tab.tag : shadowOf(spec).getIndicatorLabel());
            }
        }
        return titles;
    }

    /** Chooses the entry of the activity's options menu with the title, as a person does. */
    static boolean selectMenu(Activity activity, String title) {
        android.view.Menu menu = activity instanceof app.core.TalnolorBaseActivity
                ? ((app.core.TalnolorBaseActivity) activity).toolbar.getMenu() : null;
        if (menu == null) {
            return false;
        }
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && title.contentEquals(menu.getItem(i).getTitle())) {
                return activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
            }
        }
        return false;
    }

    static boolean selectTab(Activity activity, String title) {
        List<View> all = new ArrayList<>();
        collect(top(activity), all);
        for (View view : all) {
            if (view instanceof TabHostView && view.isShown()) {
                int index = tabTitles((TabHostView) view).indexOf(title);
                if (index >= 0) {
                    ((TabHostView) view).setCurrentTab(index);
                    return true;
                }
            }
        }
        return false;
    }

    static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static int toastsShown;

    public static void show(Activity activity, int n, String step) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + n + ": " + step + " (" + activity.getClass().getName() + ")");
        print(root, 0);
        if (top(activity) != root) {
            System.out.println("--- dialog:");
            print(top(activity), 0);
        }
        // what a person sees besides the window: the toast shown since the last step, the notifications posted
        int toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        if (toasts > toastsShown) {
            System.out.println("--- toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        toastsShown = toasts;
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            System.out.println("--- notification: \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "\""
                    + (text != null ? " \"" + text + "\"" : ""));
        }
        File dir = new File("target/start");
        dir.mkdirs();
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        View dialog = top(activity);
        if (dialog != root) {
            // the dialog over the dimmed window, as a person sees it
            canvas.drawColor(0x99000000);
            canvas.translate((width - dialog.getWidth()) / 2f, (height - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        File file = new File(dir, String.format("%02d.png", n));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--- screen: " + file);
    }

    public static void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" id/").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                // an id made at run time has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        line.append(" [").append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        System.out.println(line);
        if (view instanceof TabHostView) {
            List<String> titles = tabTitles((TabHostView) view);
            for (int i = 0; i < titles.size(); i++) {
                System.out.println("  ".repeat(depth + 1) + "tab \"" + titles.get(i) + "\""
                        + (i == ((TabHostView) view).getCurrentTab() ? " (current)" : ""));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), depth + 1);
            }
        }
    }
}
