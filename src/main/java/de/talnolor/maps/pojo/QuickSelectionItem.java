/*
 * Links one quick selection entry to a tile layer, a location layer and a settings layer, any of
 * which may be null, plus two Boolean flags that stay null until set.
 */
package de.talnolor.maps.pojo;

/**
 * An entry of a quick selection group: the layers it switches on the map.
 */
public class QuickSelectionItem {
    public HaitiLayer haitiRef;
    public LocationLayer layerRef;
    public SettingsLayer settingsRef;
    public Boolean quickSelectionEnabled;
    public Boolean isEnabled;

    public HaitiLayer getHaitiRef() {
        return haitiRef;
    }

    public void setHaitiRef(HaitiLayer haitiRef) {
        this.haitiRef = haitiRef;
    }

    public LocationLayer getLayerRef() {
        return layerRef;
    }

    public SettingsLayer getSettingsRef() {
        return settingsRef;
    }

    public Boolean getQuickSelectionEnabled() {
        return quickSelectionEnabled;
    }

    /**
     * isEnabled has no getter, so it is read through the public field.
     */
    public void setIsEnabled(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
