package app.push.reminder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.core.AppComponents;
import app.push.subscription.GenericPushAbo;
import app.push.subscription.Journey;
import app.push.subscription.Part;
import app.push.subscription.TalnolorDateTime;
import app.ui.base.BaseFragment;

import de.talnolor.common.R;
import de.talnolor.data.Location;

/**
 * Journey alert: the user picks the stop the alerts start at and the stop they end at, then goes
 * on to the subscription settings (lead time, delay, weekdays) for a journey subscription.
 */
public class PushConnectionScreen extends ConnectionScreen {

    public final Part journey;
    /**
     * The stops of the journey, in order.
     */
    public final Location[] stops;
    public int startIndex;
    public int targetIndex;
    public Location startLocation;
    public Location targetLocation;

    public Button startButton;
    public Button targetButton;

    /**
     * @param historyIndex index of the stop the alerts start at, or -1 for the first stop
     */
    public PushConnectionScreen(AppComponents components, Part journey, BaseFragment parentScreen, int historyIndex) {
        super(components, parentScreen);
        this.journey = journey;
        Journey stopList = journey.getAllStops();
        stops = new Location[stopList.getNumberOfStops()];
        for (int i = 0; i < stops.length; i++) {
            stops[i] = stopList.getStop(i).getLocation();
        }
        startIndex = historyIndex >= 0 && historyIndex < stops.length - 1 ? historyIndex : 0;
        targetIndex = stops.length - 1;
        setTitleText(getContext().getString(R.string.hat_text_push_journey_alarm));
        updateLocationButtons();
        backAction = () -> appComponents.getNavigator().navigateTo(parentScreen, this, 9);
    }

    /**
     * Opens the screen on top of its parent.
     */
    public void show() {
        appComponents.getNavigator().navigateTo(this, parentScreen, 7);
    }

    /**
     * Takes the chosen stops and shows their names on the buttons.
     */
    public void updateLocationButtons() {
        startLocation = stops.length > 0 ? stops[startIndex] : null;
        targetLocation = targetIndex < stops.length ? stops[targetIndex] : null;
        if (startButton != null && startLocation != null) {
            startButton.setText(getContext().getString(R.string.haf_push_start) + ": " + startLocation.getName());
        }
        if (targetButton != null && targetLocation != null) {
            targetButton.setText(getContext().getString(R.string.haf_push_target) + ": " + targetLocation.getName());
        }
    }

    public static void onTargetSelected(PushConnectionScreen screen) {
        screen.updateLocationButtons();
    }

    /**
     * The journey subscription from the chosen start to the chosen target, timed by the journey's
     * departure at the start and arrival at the target.
     */
    public GenericPushAbo buildSubscription() {
        Journey stopList = journey.getAllStops();
        int day = stopList.getDate().getDay();
        return new GenericPushAbo.Builder()
                .withJourney(journey)
                .withFromLocation(startLocation)
                .withToLocation(targetLocation)
                .withEarliest(TalnolorDateTime.ofHourMinute(day, stopList.getStop(startIndex).getDepartureTime()))
                .withLatest(TalnolorDateTime.ofHourMinute(day, stopList.getStop(targetIndex).getArrivalTime()))
                .withTitle(journey.getName())
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        startButton = new Button(getContext());
        startButton.setOnClickListener(new StartLocationClickListener(this));
        root.addView(startButton);

        targetButton = new Button(getContext());
        targetButton.setOnClickListener(new TargetLocationClickListener(this));
        root.addView(targetButton);

        Button acceptButton = new Button(getContext());
        acceptButton.setText(R.string.haf_accept);
        acceptButton.setOnClickListener(v -> {
            PushSubscribeScreen settings = new PushSubscribeScreen(appComponents, buildSubscription(), true, parentScreen,
                    screen -> appComponents.getNavigator().navigateTo(parentScreen, screen, 9));
            appComponents.getNavigator().navigateTo(settings, this, 7);
        });
        root.addView(acceptButton);

        updateLocationButtons();
        return root;
    }
}
