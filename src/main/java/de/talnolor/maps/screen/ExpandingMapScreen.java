package de.talnolor.maps.screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.AppComponents;
import app.core.ui.animation.SlideAnimationProvider;
import app.home.HomeSelectListener;
import app.map.api.MapOptions;
import app.map.flyout.SimpleLocationFlyout;
import app.map.listeners.ExpandingTouchListener;
import app.map.overlay.LocationSnapper;
import app.map.overlay3.AreaItem;
import app.map.overlay3.PointItem;
import app.tripplanner.SheetController;
import app.ui.base.BaseFragment;
import app.ui.base.MenuAction;

import de.talnolor.android.R;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;
import de.talnolor.maps.view.DefaultMapContent;

import map.listener.EmptyMapEventListener;
import map.listener.MapEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Map screen that sits below a request input sheet and can be expanded over it. Taps on the map,
 * and while the crosshair is on every camera stop, pick the location at that point: the point is
 * snapped to a nearby location on the map or reverse geocoded, and then shown in a location
 * flyout whose buttons report it to the listener given by setOnLocationPickedListener.
 */
public class ExpandingMapScreen extends BasicMapScreen implements LocationSnapper.SnapListener {

    /**
     * Picks at the map centre after each camera stop while set; the centre marker shows it.
     */
    public boolean crosshairEnabled;
    public final CenterMarkerContent mapView;
    /**
     * Every touch on the map content is offered to each of these.
     */
    public final List<GestureDetector> gestureDetectors = new ArrayList<>();
    /**
     * Set when the screen is embedded as a picker; its flyout then offers start and destination
     * only.
     */
    public boolean embeddedPicker;
    public final SheetHolder sheetHolder = new SheetHolder();
    public MenuAction mapAction;
    public MenuAction secondaryAction;
    public boolean actionsEnabled = true;

    public final boolean expandable;
    public final boolean pickingEnabled;
    public final LocationSnapper snapper;
    public final MapEventListener pickListener = new PickListener();
    public boolean expanded;
    public boolean animating;
    public int inputHeight;
    public Animator runningAnimator;
    public SlideAnimationProvider collapseAnimation;
    public SlideAnimationProvider expandAnimation;
    public SlideAnimationProvider inputExitAnimation;
    public SlideAnimationProvider inputEnterAnimation;

    /**
     * @param expandable     adds the menu action that expands and collapses the map
     * @param pickingEnabled picks a location where the map is tapped
     */
    public ExpandingMapScreen(String name, AppComponents components, BaseFragment parentScreen, boolean expandable, boolean pickingEnabled) {
        this(name, components, parentScreen, new CenterMarkerContent(components.getContext()), expandable, pickingEnabled);
    }

    public ExpandingMapScreen(String name, AppComponents components, BaseFragment parentScreen, CenterMarkerContent content, boolean expandable, boolean pickingEnabled) {
        super(name, components, parentScreen, content, null, null, false);
        this.mapView = content;
        this.expandable = expandable;
        this.pickingEnabled = pickingEnabled;
        this.snapper = new LocationSnapper(this);
        this.snapper.callback = this;
        // The centre marker stays hidden until the crosshair is switched on.
        content.setDisableCenterMarker(true);
        if (expandable) {
            mapAction = addSimpleMenuAction(R.string.haf_show_map, R.drawable.haf_ic_expand, 0, () -> setExpanded(!expanded));
            mapAction.setVisible(false);
        }
        secondaryAction = addSimpleMenuAction(R.string.haf_action_mark_position, R.drawable.haf_action_location, 10, this::pickMapCenter);
        secondaryAction.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mapView.setOnTouchListener(new ExpandingTouchListener(this));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mapListeners.add(pickListener);
    }

    @Override
    public void onStop() {
        removeMapListener(pickListener);
        snapper.cancelSnap();
        super.onStop();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Expands the map over the input sheet or collapses it again. The input animations run
     * together with the slide animations; the exit and expand ones when expanding, the enter and
     * collapse ones when collapsing.
     */
    public void setExpanded(boolean expand) {
        if (expanded == expand) {
            return;
        }
        expanded = expand;
        if (mapAction != null) {
            mapAction.setIconResId(expand ? R.drawable.haf_ic_expand_inv : R.drawable.haf_ic_expand);
            mapAction.notifyChanged();
        }
        List<Animator> animators = new ArrayList<>();
        SlideAnimationProvider input = expand ? inputExitAnimation : inputEnterAnimation;
        SlideAnimationProvider slide = expand ? expandAnimation : collapseAnimation;
        if (input != null) {
            animators.add(input.createAnimator());
        }
        if (slide != null) {
            animators.add(slide.createAnimator());
        }
        if (animators.isEmpty()) {
            // Without animations the top padding follows the input sheet at once.
            setMapPaddingTop(expand ? 0 : inputHeight);
            return;
        }
        if (runningAnimator != null) {
            runningAnimator.cancel();
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                setMapPaddingTop(expanded ? 0 : inputHeight);
                if (runningAnimator == animation) {
                    runningAnimator = null;
                }
            }
        });
        animating = true;
        runningAnimator = set;
        set.start();
    }

    public void setMapExpanded(boolean expand) {
        setExpanded(expand);
    }

    /**
     * Stops a running animation and drops the slide animations, before new ones are set.
     */
    public void prepareAnimation() {
        cancelAnimation();
        collapseAnimation = null;
        expandAnimation = null;
    }

    /**
     * @param collapse run when the map collapses
     * @param expand   run when the map expands
     */
    public void setSlideAnimations(SlideAnimationProvider collapse, SlideAnimationProvider expand) {
        collapseAnimation = collapse;
        expandAnimation = expand;
    }

    /**
     * Stops a running animation and drops the input animations, before new ones are set.
     */
    public void prepareInputAnimations() {
        cancelAnimation();
        inputExitAnimation = null;
        inputEnterAnimation = null;
    }

    /**
     * @param exit  moves the input sheet away when the map expands
     * @param enter brings the input sheet back when the map collapses
     */
    public void setInputAnimations(SlideAnimationProvider exit, SlideAnimationProvider enter) {
        inputExitAnimation = exit;
        inputEnterAnimation = enter;
    }

    public void cancelAnimation() {
        if (runningAnimator != null) {
            runningAnimator.cancel();
            runningAnimator = null;
        }
        animating = false;
    }

    /**
     * The input sheet covers the top of the collapsed map, so its height becomes the map's top
     * padding; an expanded map keeps no top padding.
     */
    public void setInputHeight(int height) {
        inputHeight = height;
        if (!expanded) {
            setMapPaddingTop(height);
        }
    }

    public void setOnLocationPickedListener(HomeSelectListener listener, int offsetX, int offsetY) {
        setMapOffset(listener, offsetX, offsetY);
    }

    public void showSecondaryAction() {
        if (secondaryAction != null) {
            secondaryAction.setVisible(true);
        }
    }

    /**
     * Shows the picked location as the selection in a location flyout. A recentered location is
     * also moved to the map centre.
     */
    public void showPickedLocation(Location location, boolean recentered) {
        if (getContext() == null) {
            return;
        }
        setSelectedLocation(location);
        showFlyout(new SimpleLocationFlyout(talnolorContext, location, this, embeddedPicker ? 3 : 7), true);
        if (recentered) {
            MapOptions options = new MapOptions();
            options.points = new GeoPoint[]{location.getPoint()};
            options.setEnabled(true);
            applyMapRequest(options);
        }
    }

    public void pickMapCenter() {
        pick(mapComponent.getCenter(), true);
    }

    /**
     * Starts snapping the point, replacing a snap still running.
     */
    public void pick(GeoPoint point, boolean recenter) {
        if (point == null) {
            return;
        }
        snapper.cancelSnap();
        LocationSnapper.SnapTask task = snapper.new SnapTask(point);
        task.recentered = recenter;
        snapper.task = task;
        task.execute();
    }

    public class PickListener extends EmptyMapEventListener {
        @Override
        public void onItemSelected(PointItem item) {
            if (pickingEnabled && item != null) {
                pick(item.point, false);
            }
        }

        @Override
        public void onMapViewChanged(AreaItem item) {
            if (crosshairEnabled) {
                pick(mapComponent.getCenter(), false);
            }
        }
    }

    /**
     * Holds the controller of the sheet below the map.
     */
    public static class SheetHolder {
        public SheetController controller;
    }

    /**
     * Map content with a marker fixed at the centre of the map.
     */
    public static class CenterMarkerContent extends DefaultMapContent {
        public final ImageView centerMarker;

        public CenterMarkerContent(Context context) {
            super(context);
            centerMarker = new ImageView(context);
            centerMarker.setImageResource(R.drawable.haf_map_marker_target);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(centerMarker, params);
        }

        public void setDisableCenterMarker(boolean disable) {
            centerMarker.setVisibility(disable ? View.GONE : View.VISIBLE);
        }
    }
}
