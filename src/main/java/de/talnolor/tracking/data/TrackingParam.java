package de.talnolor.tracking.data;

/**
 * One named value sent with a tracked event or screen.
 */
public class TrackingParam {
    public final String name;
    public final String value;

    public TrackingParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
