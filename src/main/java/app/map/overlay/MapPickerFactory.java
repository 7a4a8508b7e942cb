package app.map.overlay;

import android.view.View;

import app.common.GestureDetectorWrapper;
import app.core.AppComponents;
import app.core.AppConfig;
import app.history.HistoryStore;
import app.home.HomeSelectListener;
import app.map.animation.MapSheetGestureListener;
import app.map.animation.RequestInputsEnterAnimation;
import app.map.animation.RequestInputsExitAnimation;
import app.tripplanner.SheetController;
import app.ui.base.BaseFragment;

import de.talnolor.data.Location;
import de.talnolor.maps.screen.ExpandingMapScreen;

/**
 * A factory to create picker maps, map screens used to select a location.
 */
public class MapPickerFactory {
    /**
     * createScreen builds a screen only for these two modes; the field default of 0 matches
     * neither.
     */
    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_PICKER = 2;
    /**
     * The host fragment
     */
    public BaseFragment mapHost;
    /**
     * The anchor view of the picker.
     */
    public View anchorView;
    public AppComponents settings;
    /**
     * A wrapper for the receiver of location picks.
     */
    public HomeSelectListener locationSource;
    public View.OnLayoutChangeListener layoutListener;
    public int mode = 0;

    public MapPickerFactory(BaseFragment mapHost, View anchorView, AppComponents settings, HomeSelectListener locationSource, int mode) {
        this.mapHost = mapHost;
        this.anchorView = anchorView;
        this.settings = settings;
        this.locationSource = locationSource;
        this.mode = mode;
    }

    /**
     * Configure the screen as a location picker screen.
     * This takes no effect if {@link #mode} is {@link #MODE_PICKER}.
     */
    public void configureScreen(ExpandingMapScreen screen) {
        // Picker mode keeps the screen's own input animations.
        if (mode == MODE_PICKER) {
            return;
        }

        screen.prepareInputAnimations();
        screen.setInputAnimations(
                new RequestInputsExitAnimation(anchorView, screen),
                new RequestInputsEnterAnimation(anchorView, screen)
        );
    }

    /**
     * Add our gesture listener layer.
     * This takes no effect if {@link #mode} is {@link #MODE_PICKER}.
     */
    public void addLocationLayer(ExpandingMapScreen screen) {
        if (mode == MODE_PICKER) {
            return;
        }

        MapSheetGestureListener mapSheetGestureDetector = new MapSheetGestureListener(anchorView, screen);
        screen.sheetHolder.controller = new SheetController(anchorView);
        // Cleared first so that only the sheet gesture listener remains and repeated calls do not
        // stack detectors.
        screen.gestureDetectors.clear();
        GestureDetectorWrapper gestureDetectorWrapper = new GestureDetectorWrapper(screen.getContext(), mapSheetGestureDetector);
        screen.gestureDetectors.add(gestureDetectorWrapper);
    }

    public void attachLayoutListener(final ExpandingMapScreen screen) {
        // Drops the previous listener so that reattaching never leaves an older one driving an
        // older screen.
        if (layoutListener != null) {
            anchorView.removeOnLayoutChangeListener(layoutListener);
            layoutListener = null;
        }

        // follow vertical layout changes of the anchor view
        layoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Events from any view other than the anchor are ignored.
                if (v != anchorView) return;
                // Only vertical changes matter. With top 100 and bottom 340 the height is 240.
                if (top != oldTop || bottom != oldBottom) {
                    // While animating, the anchor is shifted up by its own height (translationY
                    // -240 in the example) instead of resizing the input area.
                    if (screen.isAnimating()) {
                        anchorView.setTranslationY(-(bottom - top));
                    } else {
                        screen.setInputHeight(bottom - top);
                    }
                }
            }
        };
        anchorView.addOnLayoutChangeListener(layoutListener);
    }

    public ExpandingMapScreen createScreen() {
        ExpandingMapScreen screen = null;

        switch (mode) {
            case MODE_FULLSCREEN:
                // Only full-screen mode gets the input animations and the sheet gesture layer.
                screen = new ExpandingMapScreen("picker", settings, mapHost, true, true);
                this.configureScreen(screen);
                this.addLocationLayer(screen);
                break;

            case MODE_PICKER:
                // The last flag comes from configuration and defaults to true when the key is
                // absent.
                screen = new ExpandingMapScreen("picker", settings, mapHost, false, AppConfig.instance.getBoolean("MAP_BASED_PLANNER_LOCATION_SEARCH", true));
                screen.embeddedPicker = true;
                break;
        }

        mapHost.onMapScreenAttached(screen);

        // The pick callback is attached whenever a location source is given.
        if (locationSource != null) {
            screen.setOnLocationPickedListener(new PickerCallback(locationSource, screen), 100, 200);
        }

        // Attached after the screen is shown. Any earlier listener of this factory is replaced.
        this.attachLayoutListener(screen);

        return screen;
    }

    /**
     * A wrapper which forwards locations picked on the map to the wrapped listener,
     * flagging its {@link HistoryStore} while doing so.
     */
    public class PickerCallback implements HomeSelectListener {

        public final ExpandingMapScreen screen;
        public HomeSelectListener delegate;
        public HistoryStore delegateWithState;

        public PickerCallback(HomeSelectListener delegate, ExpandingMapScreen screen) {
            this.delegate = delegate;
            this.screen = screen;
            if (delegate instanceof HistoryStore) {
                delegateWithState = (HistoryStore) delegate;
            }
        }

        @Override
        public void onLocationSelected(Location location, int requestCode) {
            // The map collapses before the delegate runs, so the delegate sees the collapsed
            // screen.
            screen.setExpanded(false);

            // The flag is true only for the duration of the delegate call, so the store can tell
            // map picks apart from other selections.
            if (delegateWithState != null) delegateWithState.selectingFromMap = true;

            delegate.onLocationSelected(location, requestCode);

            if (delegateWithState != null) delegateWithState.selectingFromMap = false;
        }
    }
}
