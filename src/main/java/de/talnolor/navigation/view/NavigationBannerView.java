/*
 * Shows a banner with the current navigation instruction and a stop button. It becomes visible
 * only in background navigation mode. bindNavigation attaches a listener to a navigation manager.
 * That listener updates the instruction text on progress and shows or hides the banner on events,
 * and it ignores any manager other than the one currently bound. Window attach and detach register
 * and unregister the listener. Visibility changes are posted to the main thread. navigationRef has
 * to be set before bindNavigation is called.
 */
package de.talnolor.navigation.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppComponents;
import app.core.AppConfig;
import app.navigation.StopNavigationCallback;
import app.navigation.RouteNavigationManager;
import c.a.f0.navigation.NavigationEvent;
import c.a.f0.navigation.NavigationListener;
import c.a.f0.navigation.NavigationManager;
import c.a.f0.navigation.StateListener;
import app.navigation.ui.NavigationMapScreen;
import app.ui.base.BaseFragment;
import app.common.ViewUtilsKt;

import de.talnolor.android.R;
import de.talnolor.app.MainConfig;
import de.talnolor.tracking.Webbug;

import app.hci.util.HciUtils;

public class NavigationBannerView extends LinearLayout {

    public TextView instructionView;
    /**
     * Read once in the constructor, so a later change of navigation mode does not affect an
     * existing banner.
     */
    public boolean inBackground;

    public NavigationManager navigation;
    public NavigationEventListener navigationListener;
    /**
     * Starts true and is replaced by each setNavigationActivated call; navigation events read it
     * when deciding to show the banner.
     */
    public boolean navigationActive = true;
    /**
     * bindNavigation uses it without a null check, so it must be set first. The instruction click
     * does nothing while it is null.
     */
    public AppComponents navigationRef;

    /**
     * @see View#View(Context, AttributeSet)
     */
    public NavigationBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        inBackground = AppConfig.instance.getNavigationMode() == MainConfig.NavigationMode.BACKGROUND;

        LayoutInflater.from(getContext()).inflate(R.layout.haf_view_navigation_banner, this);

        instructionView = findViewById(de.talnolor.common.R.id.text_instruction);
        if (instructionView != null) {
            instructionView.setOnClickListener(new InstructionClickListener());
        }

        View stopButton = findViewById(de.talnolor.common.R.id.button_stop_navigation);
        if (stopButton != null) {
            stopButton.setOnClickListener(new StopClickListener());
        }
    }

    public static void applyVisibility(final NavigationBannerView view, final boolean visible) {
        view.postVisibility(visible);
    }

    public void bindNavigation(NavigationManager navigation) {
        this.navigation = navigation;
        // A listener is attached only when the bound manager changes, so binding the same manager
        // again adds no duplicate listener.
        if (navigationListener == null || navigationListener.navigation != navigation) {
            navigationListener = new NavigationEventListener(navigation);
            navigation.addListener(navigationListener);
        }

        // When navigation already runs, the banner shows progress at once instead of waiting for
        // the next onProgress. It passes the manager's currentSection and currentStop. The cast
        // requires that a started manager is a RouteNavigationManager.
        if(navigation.started) {
            RouteNavigationManager routeNavigation = (RouteNavigationManager) navigation;
            navigationListener.onProgress(routeNavigation.currentSection, routeNavigation.currentStop);
            BaseFragment currentScreen = navigationRef.getNavigator().getCurrentScreen();
            // The banner is activated only when there is a current screen and that screen allows
            // back navigation.
            boolean permitNavigation = currentScreen != null && currentScreen.allowsBackNavigation();
            setNavigationActivated(permitNavigation);
        } else {
            // A manager that hasn't started hides the banner through the event bus instead of
            // through this view.
            HciUtils.setNavigationBannerVisibility(navigationRef.getEventBus(), false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again what onDetachedFromWindow removed; the manager skips a listener it holds.
        if (navigationListener != null) {
            navigationListener.navigation.addListener(navigationListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The manager outlives the screen, so it must not keep the view.
        if (navigationListener != null) {
            navigationListener.navigation.removeListener(navigationListener);
        }
    }

    public final void postVisibility(final boolean visible) {
        // Posting lets callers on any thread change visibility. The banner shows only when
        // inBackground and visible are both true. For example, outside background mode, visible
        // true still hides it.
        new Handler(Looper.getMainLooper()).post(() -> ViewUtilsKt.setVisibleSimple(NavigationBannerView.this, inBackground && visible));
    }

    public void setNavigationActivated(boolean activated) {
        navigationActive = activated;
        // All four conditions must hold. A null or unstarted manager hides the banner even when
        // activated is true.
        postVisibility(activated && inBackground && navigation != null && navigation.started);
    }

    public class NavigationEventListener implements NavigationListener, StateListener {

        public final NavigationManager navigation;

        public NavigationEventListener(NavigationManager navigation) {
            this.navigation = navigation;
        }

        @Override
        public void onStateChanged(StartState state, String activeDestinationId) {
            // A listener left from an earlier manager stays registered there until detach, so its
            // calls are dropped here.
            if (navigation != NavigationBannerView.this.navigation) {
                return;
            }
            // Every state change hides the banner; a later NAVIGATION_STARTED or
            // CONNECTION_UPDATED event can show it again.
            applyVisibility(NavigationBannerView.this, false);
        }

        @Override
        public void onProgress(int section, int total) {
            if (navigation != NavigationBannerView.this.navigation) {
                return;
            }
            String text = HciUtils.getNavigationBannerText(NavigationBannerView.this.getContext(), navigation.connection, section, total);
            instructionView.setText(text);
        }

        @Override
        public boolean onEvent(NavigationEvent event) {
            if (navigation != NavigationBannerView.this.navigation) {
                return true;
            }
            switch (event) {
                case NAVIGATION_STARTED:
                case CONNECTION_UPDATED:
                    // These events show the banner only if the last setNavigationActivated call
                    // allowed it.
                    postVisibility(navigationActive);
                    break;
                case NAVIGATION_STOPPED:
                case DESTINATION_REACHED:
                    applyVisibility(NavigationBannerView.this, false);
                    break;
            }
            return true;
        }
    }

    public class StopClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            HciUtils.showStopNavigationDialog(getContext(), false, new StopNavigationCallback() {
                @Override
                public void onConfirm() {
                    Webbug.trackEvent("navigation-stopped");
                    // navigation stays null until bindNavigation runs, and then confirming only
                    // records the tracking event.
                    if(navigation != null) {
                        navigation.stopNavigation(true);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    public class InstructionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Webbug.trackEvent("navigation-banner-pressed");
            if(navigationRef != null) {
                // The topmost screen becomes the origin that the map screen is opened from.
                BaseFragment currentScreen = navigationRef.getNavigator().getTopScreen(false);
                NavigationMapScreen navigationScreen = new NavigationMapScreen(navigationRef, currentScreen);
                navigationRef.getNavigator().navigateTo(navigationScreen, currentScreen, 7);
            }
        }
    }

}
