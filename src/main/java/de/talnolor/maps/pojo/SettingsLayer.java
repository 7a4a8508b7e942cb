package de.talnolor.maps.pojo;

/**
 * A map setting that a quick selection item switches (e.g. VIEW_MODE, TRAFFIC).
 */
public class SettingsLayer {
    public String id;

    public String getId() {
        return id;
    }
}
