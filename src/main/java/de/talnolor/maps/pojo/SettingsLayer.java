package de.talnolor.maps.pojo;

/**
 * A map setting that a quick selection item switches (e.g. VIEW_MODE, TRAFFIC).
 */
public class SettingsLayer {
    public String id;
    /** Name of the setting's drawable resource. */
    public String iconKey;

    public String getId() {
        return id;
    }

    public String getIconKey() {
        return iconKey;
    }
}
