/*
 * A map overlay layout that inflates its buttons, hides or shows them according to configuration,
 * and switches between map and list views. The constructor finds each optional button and attaches
 * the click handlers that need no screen. bind must run afterwards: it stores the screen and
 * presenter as weak references, which the handlers, the trip search button and the toggles read on
 * each click and ignore once cleared. setMode saves child visibilities when entering LIST and
 * restores them on MAP. Inner listeners zoom to the bounding box, open the list flyout, the
 * material sheet and the settings, track the map bearing and react to map pause and resume.
 */
package de.talnolor.maps.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.common.ViewUtilsKt;
import app.map.api.MapController;
import app.map.overlay3.AreaItem;
import app.map.overlay3.LifecycleItem;
import app.map.flyout.MapListFlyoutProvider;
import app.map.hint.DismissClickListener;
import map.listener.CurrentPositionClickListener;
import map.listener.EmptyMapEventListener;
import map.listener.MapSelectionListener;
import app.livemap.MapModeController;
import app.map.overlay2.MapScreenConfig;
import app.map.overlay2.ZoomHolder;
import app.map.listeners.MobilityMapSettingsFragment;
import app.map.tile.TileLayerManager;
import app.util.AppUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import de.talnolor.android.R;
import de.talnolor.maps.pojo.MapMode;
import de.talnolor.maps.screen.BasicMapScreen;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.ArrowView;
import de.talnolor.ui.view.MultiStateToggleButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultMapContent extends BasicMapContent {

    /**
     * Created in bind; MapChooserClickListener hands it the open bottom sheet dialog so that a map
     * pause can dismiss it.
     */
    public MapLifecycleObserver pauseResumeObserver;


    /**
     * Last mode passed to setMode; null until the first call.
     */
    public String mode;
    /**
     * Visibility of every child view, up to two levels deep, saved when entering LIST and read
     * back on MAP. The views themselves are the keys, so views added after the backup are not
     * restored.
     */
    public Map<View, Integer> visibilityBackup = new HashMap<>();
    public MultiStateToggleButton modeToggleButton;
    public View modeButton;
    public View tripSearchButton;
    public View currentPositionButton;
    public View boundingBoxButton;
    public View listFlyoutButton;
    public ArrowView arrowView;

    /**
     * Weak references set in bind. Every listener reads them through get and does nothing if the
     * object is gone, so this view does not keep the screen or presenter alive.
     */
    public WeakReference<MapModeController> presenterRef;

    public WeakReference<BasicMapScreen> mapScreenRef;

    /**
     * Depth-limited walk in child order, adding each child before its own children. Depth 2
     * returns the direct children plus their children; depth 1 or less returns only direct
     * children, because recursion needs depth > 1.
     */
    public static List<View> collectChildViews(ViewGroup layout, int depth) {
        List<View> result = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            result.add(child);
            if (child instanceof ViewGroup && (depth > 1)) {
                result.addAll(collectChildViews((ViewGroup) child, depth - 1));
            }
        }
        return result;
    }

    public DefaultMapContent(Context context) {
        super(context);

        setClipToPadding(false);
        // The inflated children are attached directly to this layout, so the findViewById calls
        // below search them. Each lookup is null-checked, so a layout without one of these ids
        // still works.
        LayoutInflater.from(getContext()).inflate(R.layout.haf_view_default_map_content_toggle, this, true);
        modeToggleButton = findViewById(de.talnolor.common.R.id.button_map_basic_mode);
        modeButton = findViewById(de.talnolor.common.R.id.button_map_mode);
        if (modeButton != null) {
            modeButton.setOnClickListener(new MapChooserClickListener());
        }
        currentPositionButton = findViewById(de.talnolor.common.R.id.button_map_current_position);
        boundingBoxButton = findViewById(de.talnolor.common.R.id.button_map_bounding_box);
        if (boundingBoxButton != null) {
            boundingBoxButton.setOnClickListener(new BoundingBoxClickListener());
        }

        listFlyoutButton = findViewById(de.talnolor.common.R.id.button_map_list_flyout);
        if (listFlyoutButton != null) {
            listFlyoutButton.setOnClickListener(new ListFlyoutClickListener());
        }

        arrowView = findViewById(de.talnolor.common.R.id.view_map_arrow);
        if (arrowView != null) {
            // The arrow starts active but hidden; ArrowOrientationListener shows it once the map
            // view is rotated or tilted.
            arrowView.setActive(true);
            arrowView.setVisibility(View.GONE);
            arrowView.setOnClickListener(new ArrowResetClickListener());
        }

        tripSearchButton = findViewById(de.talnolor.common.R.id.button_map_trip_search);
    }

    @Override
    public void setMode(String mode) {
        // Repeating the current mode returns here, which also keeps a second LIST call from
        // overwriting the saved visibilities with the hidden state.
        if (mode.equals(this.mode)) {
            return;
        }

        this.mode = mode;
        if ("LIST".equals(mode)) {
            visibilityBackup.clear();
            for (View view : collectChildViews(this, 2)) {
                visibilityBackup.put(view, view.getVisibility());
                // A view stays visible only if its tag is a String containing the mode, e.g. a tag
                // "MAP LIST"; a null tag hides it. A non-null tag that is not a String leaves the
                // view as it is.
                if (view.getTag() == null || (view.getTag() instanceof String) && !((String) view.getTag()).contains(mode)) {
                    view.setVisibility(View.GONE);
                }
            }
            if (arrowView != null) {
                arrowView.setActive(false);
            }
        } else if ("MAP".equals(mode)) {
            // Only views present in the backup are restored; if LIST was never entered, nothing
            // changes here.
            for (View view : collectChildViews(this, 2)) {
                if (visibilityBackup.containsKey(view)) {
                    view.setVisibility(visibilityBackup.get(view));
                }
            }
            if (arrowView != null) {
                arrowView.setActive(true);
            }
        }
        // Only the MAP mode is pushed back to the toggle, and only while the presenter still
        // exists and has map modes.
        MapModeController presenter = presenterRef != null ? presenterRef.get() : null;
        if (modeToggleButton != null && "MAP".equals(mode) && presenter != null && presenter.hasMapModes()) {
            modeToggleButton.setValueByTag(mode);
        }
    }


    @Override
    public int getBottomOverlayHeight() {
        View buttonGroup = findViewById(de.talnolor.common.R.id.group_map_buttons);
        if (buttonGroup != null && getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            // Distance from the button group's top to this view's bottom, plus twice the bottom
            // margin. Example: height 800 px, group top 650, margin 16 gives 150 + 32 = 182.
            int result = getHeight() - buttonGroup.getTop();
            result += 2 * ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin;
            return result;
        }
        // Also returned when the layout params carry no margins.
        return 0;
    }

    @Override
    public void bind(final BasicMapScreen mapScreen, MapModeController presenter, MapScreenConfig mapConfig) {
        // Must be set first, because the screen lookup further down and every click listener read
        // this reference.
        mapScreenRef = new WeakReference<>(mapScreen);
        ArrowOrientationListener arrowOrientationListener = new ArrowOrientationListener(presenter, arrowView);
        // The arrow listener holds its own weak references, so the screen's listener list does not
        // keep the arrow or presenter alive.
        mapScreen.mapListeners.add(arrowOrientationListener);
        presenterRef = new WeakReference<>(presenter);
        if (currentPositionButton != null) {
            currentPositionButton.setOnClickListener(new CurrentPositionClickListener(getContext(), mapScreen));
        }
        if (!mapConfig.isCurrentPositionEnabled() && currentPositionButton != null) {
            currentPositionButton.setVisibility(View.GONE);
        }
        if (!mapConfig.isBoundingBoxButtonEnabled() && boundingBoxButton != null) {
            boundingBoxButton.setVisibility(View.GONE);
        }

        // The list flyout button needs both the config switch and the screen's flyout support.
        if (!mapConfig.isListFlyoutEnabled() || !mapScreen.useMapFlyout) {
            if (listFlyoutButton != null) listFlyoutButton.setVisibility(View.GONE);
        }

        View settingsButton = findViewById(de.talnolor.common.R.id.button_map_settings);
        if (settingsButton != null) {
            if (mapConfig.isSettingsShortcutEnabled()) {
                settingsButton.setOnClickListener(new SettingsClickListener());
            } else {
                settingsButton.setVisibility(View.GONE);
            }
        }

        BasicMapScreen screen = mapScreenRef != null ? mapScreenRef.get() : null;
        if (screen != null) {
            pauseResumeObserver = new MapLifecycleObserver(screen);
            screen.trackingListeners.add(pauseResumeObserver);
        }

        MultiStateToggleButton toggle = modeToggleButton;
        if (toggle != null) {
            presenter.modeToggle = toggle;
            ArrayList<String> tags = new ArrayList<>();
            ArrayList<Integer> icons = new ArrayList<>();
            ArrayList<String> descriptions = new ArrayList<>();
            // Entries are added in the order AR, MAP, LIST, and the tag, icon and description
            // lists stay index-aligned.
            if (presenter.modeList.defaultInList) {
                tags.add("AR");
                icons.add(R.drawable.haf_ic_ar);
                descriptions.add(presenter.context.getResources()
                        .getString(de.talnolor.common.R.string.haf_descr_map_chooser_augmented_reality));
            }
            // position of the map entry within the toggle
            int mapIndex;
            // mapIndex is the MAP entry's position: 1 when AR was added before it, otherwise 0;
            // with no map modes it defaults to 0.
            if (presenter.modeList.hasModes()) {
                mapIndex = icons.size();
                tags.add("MAP");
                icons.add(R.drawable.haf_map_map);
                descriptions.add(presenter.context.getResources().getString(de.talnolor.common.R.string.haf_descr_map_chooser_map));
            } else {
                mapIndex = 0;
            }
            if (!presenter.modeList.listModes.isEmpty()) {
                tags.add("LIST");
                icons.add(R.drawable.haf_map_list);
                descriptions.add(presenter.context.getResources().getString(de.talnolor.common.R.string.haf_descr_map_chooser_list));
            }
            presenter.setToggleListeners(true);
            toggle.setIcons(tags, icons, descriptions, new int[]{mapIndex});
            // With one entry or none there is nothing to switch between, so the toggle is hidden.
            if (icons.size() <= 1) {
                toggle.setVisibility(View.GONE);
            }
        }

        // Stays false if either reference is cleared, which hides the mode button.
        boolean modeVisible = false;

        if (modeButton != null) {
            BasicMapScreen mapScreenLocal = mapScreenRef != null ? mapScreenRef.get() : null;
            MapModeController presenterLocal = presenterRef != null ? presenterRef.get() : null;
            if (mapScreenLocal != null && presenterLocal != null) {
                MapScreenConfig config = mapScreenLocal.mapConfiguration;

                // The mode button shows when the material switcher is enabled with more than one mode, when the
                // live map button is visible, or when the network layer is configured.
                boolean materialModesVisible = config.isMaterialSwitcherEnabled() &&
                        ((presenterLocal.modeList != null ? presenterLocal.modeList.modes.size() : 0) > 1);
                boolean liveMapVisible = mapScreenLocal.isLivemapButtonVisible();
                boolean networkLayerVisible = config.getNetworkHaitiLayer() != null;
                modeVisible = materialModesVisible || liveMapVisible || networkLayerVisible;
            }
            modeButton.setVisibility(modeVisible ? View.VISIBLE : View.GONE);
        }


        if (screen != null) {
            // Reapplies the layer state for the screen's current resumed flag once the buttons are
            // bound.
            screen.mapModeManager.updateLayer(screen.mapModeManager.resumed);
        }

        ViewUtilsKt.setVisibleSimple(tripSearchButton, mapConfig.isTripSearchEnabled());
        // The listener dereferences mapScreenRef without a null check; bind sets it at its start.
        OnClickListener listener = (v) -> {
            BasicMapScreen viewScreen = mapScreenRef.get();
            if (viewScreen != null) {
                viewScreen.showActionMenu();
            }
        };
        if (tripSearchButton != null) {
            tripSearchButton.setOnClickListener(listener);
        }
    }

    @Override
    public RelativeLayout getMapView() {
        // The content view itself serves as the map view container.
        return this;
    }

    public class BoundingBoxClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            WeakReference<BasicMapScreen> screenRef = mapScreenRef;
            BasicMapScreen mapScreen = screenRef != null ? screenRef.get() : null;
            if (mapScreen != null) {
                mapScreen.zoomToInitialBox();
            }
        }
    }

    public class ListFlyoutClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            WeakReference<BasicMapScreen> screenRef = mapScreenRef;
            BasicMapScreen screen = screenRef != null ? screenRef.get() : null;
            WeakReference<MapModeController> ref = presenterRef;
            MapModeController presenter = ref != null ? ref.get() : null;
            if (screen != null && presenter != null) {
                screen.showFlyout(new MapListFlyoutProvider(getContext(), screen, presenter), true);
            }
        }
    }

    /**
     * Registered on the map screen in bind; it keeps only weak references to the presenter and the
     * arrow.
     */
    public static class ArrowOrientationListener extends EmptyMapEventListener {

        public final WeakReference<MapModeController> presenterRef;

        public final WeakReference<ArrowView> arrowRef;

        public ArrowOrientationListener(MapModeController presenter, ArrowView arrowView) {
            presenterRef = new WeakReference<>(presenter);
            arrowRef = new WeakReference<>(arrowView);
        }

        @Override
        public void onMapViewChanged(AreaItem item) {
            MapModeController presenter = presenterRef.get();
            ArrowView arrow = arrowRef.get();
            if (presenter != null && arrow != null) {
                // When neither rotation nor tilt is enabled, the arrow's visibility is left as it
                // was.
                if (presenter.mapView.isRotationEnabled() || presenter.mapView.isTiltEnabled()) {
                    // A view with bearing and tilt both exactly zero hides the arrow. Otherwise
                    // the arrow turns by the negated bearing, so a map bearing of 30 degrees gives
                    // an arrow orientation of -30.
                    if (item.getBearing() == 0.0f && item.getTilt() == 0.0f) {
                        arrow.setVisibility(View.GONE);
                    } else {
                        arrow.setVisibility(View.VISIBLE);
                        arrow.setOrientation(-item.getBearing());
                    }
                }
            }
        }
    }

    public class ArrowResetClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            WeakReference<MapModeController> ref = presenterRef;
            MapModeController presenter = ref != null ? ref.get() : null;
            if (presenter != null) {
                presenter.mapView.resetViewport();
            }
        }

    }

    public class MapChooserClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {

            WeakReference<BasicMapScreen> screenRef = mapScreenRef;
            BasicMapScreen screen = screenRef != null ? screenRef.get() : null;
            WeakReference<MapModeController> ref = presenterRef;
            MapModeController presenter = ref != null ? ref.get() : null;
            if (screen != null && presenter != null) {
                MapMaterialBottomSheet sheet = new MapMaterialBottomSheet(getContext());
                sheet.mapScreen = screen;
                MultiStateToggleButton mapMaterial = sheet.mapMaterialButton;
                // The presenter takes the sheet's toggle as its list toggle, even when that toggle
                // is null.
                presenter.listToggle = mapMaterial;

                // The material toggle is filled only when it exists, the presenter has modes and
                // the switcher is enabled; otherwise it is hidden.
                if (mapMaterial != null && presenter.modeList.hasModes() && presenter.mapScreen.mapConfiguration.isMaterialSwitcherEnabled()) {

                    int modeAmount = presenter.modeList.modes.size();
                    String[] keys = new String[modeAmount];
                    String[] icons = new String[modeAmount];
                    String[] accessibilityTexts = new String[modeAmount];
                    boolean[] mapMaterials = new boolean[modeAmount];
                    for (int i = 0; i < modeAmount; i++) {
                        MapMode mode = presenter.modeList.modes.get(i);
                        keys[i] = mode.getId();
                        // A mode's explicit name wins; otherwise its name key is looked up as a
                        // string resource, with the key itself as the fallback text.
                        icons[i] = mode.getName() != null ? mode.getName() : AppUtils.getStringByName(presenter.context, mode.getNameKey(), mode.getNameKey());

                        // The position is 1-based: the second of three modes gets the arguments 2
                        // and 3.
                        accessibilityTexts[i] = presenter.context.getResources().getString(
                                de.talnolor.common.R.string.haf_descr_map_mapmaterial_bottomsheet_suffix, icons[i], i + 1, modeAmount);

                        // Marks as selected the mode equal to the screen's current mode.
                        mapMaterials[i] = mode.equals(presenter.mapScreen.mapState.currentMode);
                    }

                    mapMaterial.setElements(keys, icons, accessibilityTexts, null, mapMaterials);
                    presenter.setToggleListeners(true);
                    if (modeAmount <= 1) {
                        mapMaterial.setVisibility(View.GONE);
                    }
                } else {
                    ViewUtilsKt.setVisibleSimple(mapMaterial, false);
                }
                BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.HaConTheme_BottomSheetFlyout);
                // The content must be set before BottomSheetBehavior.from, because only then is
                // the sheet's parent the dialog's bottom sheet container.
                dialog.setContentView(sheet);
                // Not cancelable: the dialog closes through the sheet's close button, or on map
                // pause through the observer.
                dialog.setCancelable(false);
                sheet.setOnCloseClickListener(new DismissClickListener(dialog));

                BottomSheetBehavior behaviour = BottomSheetBehavior.from((View) sheet.getParent());
                // Measuring with unspecified specs gives the sheet's full natural height, which
                // becomes the peek height so the whole content shows when the sheet opens.
                sheet.measure(View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                behaviour.setPeekHeight(sheet.getMeasuredHeight());

                dialog.show();
                // Only a weak reference is stored, so the observer never keeps a dismissed dialog
                // alive.
                if (pauseResumeObserver != null) {
                    pauseResumeObserver.dialogRef = new WeakReference<>(dialog);
                }
            }
        }
    }

    /**
     * Added to the screen's trackingListeners in bind. It acts only on PAUSE and RESUME events and
     * ignores all others.
     */
    public static class MapLifecycleObserver implements MapSelectionListener {

        public final WeakReference<BasicMapScreen> screenRef;
        public WeakReference<BottomSheetDialog> dialogRef;

        public MapLifecycleObserver(BasicMapScreen screen) {
            screenRef = new WeakReference<>(screen);
        }

        @Override
        public void onMapEvent(LifecycleItem mapEvent) {
            BasicMapScreen screen = screenRef != null ? screenRef.get() : null;
            if (screen != null) {
                // Both branches skip the tile layer call when the screen has no tile layer
                // manager; PAUSE also dismisses any open material sheet.
                if (mapEvent.event == LifecycleItem.LifecycleEvent.PAUSE) {
                    TileLayerManager manager = screen.mapState.tileLayerManager;
                    if (manager != null) {
                        manager.attachLayers();
                    }
                    // close the map material sheet when the map is paused
                    WeakReference<BottomSheetDialog> dialog = dialogRef;
                    Dialog dlg = dialog != null ? dialog.get() : null;
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                } else if (mapEvent.event == LifecycleItem.LifecycleEvent.RESUME) {
                    TileLayerManager manager = screen.mapState.tileLayerManager;
                    if (manager != null) {
                        manager.detachLayers();
                    }
                }
            }
        }
    }

    public class SettingsClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            BasicMapScreen screen = mapScreenRef.get();
            if (screen != null) {
                // The tracking event is recorded before navigating.
                Webbug.trackEvent("mobilitymap-options-pressed");
                MapController controller = screen.mapComponent;
                // Without a map controller, the settings open with zoom 0.
                float zoom = controller != null ? controller.getZoomLevel() : 0.0f;
                ZoomHolder zoomHolder = new ZoomHolder(zoom);
                MobilityMapSettingsFragment flyout = new MobilityMapSettingsFragment(screen.getNavigator().getCurrentScreen(), screen.mapConfiguration, screen.mapState, screen.mapModeManager.liveMapSettings, zoomHolder);
                screen.getNavigator().navigateTo(flyout, null, 7);
            }
        }
    }
}
