/*
 * Builds one toggle button for each quick selection group flagged as a shortcut, and keeps those
 * buttons and the MapLayerManager's map settings in sync in both directions. setManager must run
 * first: it creates the buttons and holds the manager only weakly, so every handler stops once the
 * manager has been collected. While the view is attached, SettingsChangeListener copies each
 * group's enabled state into its button. ShortcutCheckedListener pushes a user's toggle into the
 * group, layer, traffic and live map product settings. The shared updatingChecks flag keeps each
 * path from reacting to the setChecked calls and writes made by the other.
 */
package de.talnolor.maps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.livemap.MapLayerManager;
import app.map.overlay2.LiveMapSettings;
import app.map.overlay2.MapSettings;

import de.talnolor.common.R;
import de.talnolor.maps.pojo.LiveMapProduct;
import de.talnolor.maps.pojo.QuickSelectionGroup;
import de.talnolor.maps.pojo.QuickSelectionItem;
import de.talnolor.tracking.Webbug;
import de.talnolor.ui.view.ComplexToggleButton;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Row of toggle buttons for the quick selection groups marked as shortcut, which can be used
 * to quickly change which layers to display on the map. Hidden if there are no such groups.
 */
public class MobilityMapShortcutView extends LinearLayout {
    public WeakReference<MapLayerManager> managerRef;
    public boolean hasShortcuts;
    public SettingsChangeListener settingsListener;
    /**
     * True while either listener is applying state. Each listener skips its work while it is set,
     * so neither can loop back into the other.
     */
    public boolean updatingChecks = false;
    public LiveMapSettings liveMapSettings;

    public MobilityMapShortcutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        settingsListener = new SettingsChangeListener();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        MapLayerManager manager = managerRef != null ? managerRef.get() : null;
        // Registers only when the layer is enabled, then runs the listener once so the buttons
        // pick up any changes made while the view was detached.
        if (manager != null && manager.isLayerEnabled()) {
            manager.mapSettings.listeners.add(settingsListener);
            settingsListener.onSettingChanged(null);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MapLayerManager manager = managerRef != null ? managerRef.get() : null;
        if (manager != null && manager.isLayerEnabled()) {
            // Uses the same condition as onAttachedToWindow, so it removes only a listener that
            // was added. If the manager has been collected in the meantime, removal is skipped.
            manager.mapSettings.removeListener(settingsListener);
        }
    }

    /**
     * Associates this view with the given {@link MapLayerManager} instance.
     * This method basically constructs the quick-selection toggle buttons.
     * A reference to that instance is kept with a WeakReference.
     */
    public void setManager(MapLayerManager manager) {
        managerRef = new WeakReference<>(manager);
        if (manager.isLayerEnabled()) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (QuickSelectionGroup group : manager.mapConfig.getMobilityMap().getQuickSelectionGroup()) {
                // getShortcut yields a Boolean object, so a null value counts as not a shortcut.
                if (group.getShortcut() != null && group.getShortcut()) {
                    ComplexToggleButton btn = (ComplexToggleButton) inflater.inflate(de.talnolor.android.R.layout.haf_view_mobilitymap_shortcut_button, this, false);
                    btn.setTag(group);
                    btn.setOnCheckedChangeListener(new ShortcutCheckedListener());
                    btn.setOnClickListener(new QuickFilterClickListener());
                    String nameKey = group.getNameKey();
                    // Resolves the configured resource name at runtime. getIdentifier returns 0
                    // for an unknown name, so a group with a missing or unknown name key gets no
                    // text. The image lookup below works the same way and keeps the inflated image
                    // on failure.
                    int resId = nameKey != null ? getContext().getResources().getIdentifier(nameKey, "string", getContext().getApplicationInfo().packageName) : 0;
                    if (resId != 0) {
                        btn.setText(resId);
                    } else {
                        btn.setText(null);
                    }
                    String imageKey = group.getImageKey();
                    int imgResId = imageKey != null ? getContext().getResources().getIdentifier(imageKey, "drawable", getContext().getApplicationInfo().packageName) : 0;
                    if (imgResId != 0) {
                        btn.setImageResource(imgResId);
                    }
                    updateContentDescription(btn, group.getTalkbackKey(), btn.isChecked());
                    // Takes the initial check from the group's enabled state only while settings
                    // are not yet loaded. Once they are loaded, the button keeps its inflated
                    // state until SettingsChangeListener syncs it.
                    if (!manager.mapSettings.settingsLoaded && manager.mapSettings.isGroupEnabled(group)) {
                        btn.setChecked(true);
                    }
                    addView(btn);
                }
            }
        }
        // If the layer is disabled or no group is flagged as a shortcut, the whole row is hidden.
        hasShortcuts = manager.isLayerEnabled() && getChildCount() > 0;
        if (!hasShortcuts) {
            setVisibility(GONE);
        }
    }

    public final void updateContentDescription(ComplexToggleButton btn, String talkbackKey, boolean checked) {
        int tbId = talkbackKey != null ? getContext().getResources().getIdentifier(talkbackKey, "string", getContext().getApplicationInfo().packageName) : 0;
        if (tbId != 0) {
            // Fills the item text with the talkback string and either the activated or deactivated
            // word. For example, a checked button gets the talkback text followed by the activated
            // string. With no talkback resource, the description is cleared.
            btn.setContentDescription(getContext().getResources().getString(R.string.haf_descr_productfilter_item_text, getContext().getResources().getString(tbId), checked ? getContext().getResources().getString(R.string.haf_descr_productfilter_item_activated) : getContext().getResources().getString(R.string.haf_descr_productfilter_item_deactivated)));
        } else {
            btn.setContentDescription(null);
        }
    }

    public void setLiveMapSettings(LiveMapSettings liveMapSettings) {
        this.liveMapSettings = liveMapSettings;
    }

    public class SettingsChangeListener implements MapSettings.MapSettingsListener {
        @Override
        public void onSettingChanged(String excludeTag) {
            for (int i = 0; i < getChildCount(); i++) {
                // While updatingChecks is set, every button is skipped. This means a notification
                // raised during ShortcutCheckedListener's own update cannot overwrite the button
                // the user just toggled.
                if (getChildAt(i).getTag() != null && getChildAt(i).getTag() instanceof QuickSelectionGroup && !updatingChecks) {
                    ComplexToggleButton btn = (ComplexToggleButton) getChildAt(i);
                    QuickSelectionGroup group = (QuickSelectionGroup) btn.getTag();
                    MapLayerManager manager = managerRef != null ? managerRef.get() : null;
                    if (manager == null) {
                        // A collected manager ends the whole pass, so the remaining buttons are
                        // left as they are.
                        return;
                    }
                    // Sets the guard around setChecked so that ShortcutCheckedListener ignores the
                    // resulting callback. Syncing therefore never writes back into the settings.
                    updatingChecks = true;
                    boolean checked = manager.mapSettings.isGroupEnabled(group);
                    btn.setChecked(checked);
                    updateContentDescription(btn, group.getTalkbackKey(), checked);
                    updatingChecks = false;
                }
            }
        }
    }

    public class ShortcutCheckedListener implements ComplexToggleButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(ComplexToggleButton toggle, boolean isChecked) {
            // Ignores changes while updatingChecks is set, which covers the programmatic
            // setChecked made by SettingsChangeListener.
            if (toggle.getTag() != null && toggle.getTag() instanceof QuickSelectionGroup && !updatingChecks) {
                updateContentDescription(toggle, ((QuickSelectionGroup) toggle.getTag()).getTalkbackKey(), isChecked);
                QuickSelectionGroup group = (QuickSelectionGroup) toggle.getTag();
                MapLayerManager manager = managerRef != null ? managerRef.get() : null;
                if (manager == null) {
                    return;
                }
                updatingChecks = true;
                MapSettings mapDataStore = manager.mapSettings;
                List<QuickSelectionGroup> quickSelectionGroups = mapDataStore.config.getMobilityMap().getQuickSelectionGroup();
                // The tagged group must be in this configured list, because its position also
                // indexes groupEnabled.
                int index = quickSelectionGroups.indexOf(group);
                mapDataStore.groupEnabled[index] = isChecked;
                QuickSelectionGroup configuredGroup = quickSelectionGroups.get(index);
                // apply the group's state to the layers and settings it is configured to modify
                if (configuredGroup != null && configuredGroup.isButtonModifiesSettingsEnabled()) {
                    // Only groups that modify settings touch layers. An item with a layer
                    // reference, or a VIEW_MODE settings reference, toggles its layer along with
                    // the group. A TRAFFIC item sets traffic mode to 0 when checked and -1 when
                    // unchecked. Each item needs quick selection enabled, and the continue
                    // statements let it take at most one branch.
                    for (QuickSelectionItem item : configuredGroup.getQuickSelectionItem()) {
                        if (item.getLayerRef() != null && item.getQuickSelectionEnabled() != null
                                && item.getQuickSelectionEnabled()) {
                            mapDataStore.setLayerEnabled(mapDataStore.getLayer(item), isChecked);
                            continue;
                        }
                        if (item.getSettingsRef() != null && item.getSettingsRef().getId().equals("VIEW_MODE")
                                && item.getQuickSelectionEnabled() != null && item.getQuickSelectionEnabled()) {
                            mapDataStore.setLayerEnabled(mapDataStore.getLayer(item), isChecked);
                            continue;
                        }
                        if (item.getSettingsRef() != null && item.getSettingsRef().getId().equals("TRAFFIC")
                                && item.getQuickSelectionEnabled() != null && item.getQuickSelectionEnabled()) {
                            mapDataStore.setTrafficMode(isChecked ? 0 : -1);
                        }
                    }
                }
                // Notifies once, after all items are applied, tagged with the group index; e.g.
                // the third configured group sends "group-2".
                mapDataStore.notifyChanged("group-" + index);
                if (liveMapSettings != null && liveMapSettings.products != null) {
                    for (LiveMapProduct product : liveMapSettings.products) {
                        for (QuickSelectionItem quickSelectionItem : group.getQuickSelectionItem()) {
                            // A product follows the toggle when its bits overlap an item's product
                            // mask. For example, mask 6 and product bits 2 give 6 & 2 = 2, a
                            // match, while product bits 1 give 0 and leave the product unchanged.
                            if (quickSelectionItem.getLayerRef() != null && quickSelectionItem.getLayerRef().getProductMask() != null && (quickSelectionItem.getLayerRef().getProductMask() & product.getProdBitsDecimal()) != 0) {
                                product.setEnabled(isChecked);
                            }
                        }
                    }
                    // Saves once after all products are updated, and only when live map settings
                    // were supplied through setLiveMapSettings.
                    liveMapSettings.saveSettings();
                }
                updatingChecks = false;
            }
        }
    }

    public class QuickFilterClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Only tracks the press; ShortcutCheckedListener handles the change in check state.
            Webbug.trackEvent("mobilitymap-quickfilter-pressed");
        }
    }
}
