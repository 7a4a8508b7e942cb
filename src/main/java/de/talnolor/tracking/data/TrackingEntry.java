package de.talnolor.tracking.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A tracked event, screen or session: its name and its parameters, in order.
 */
public class TrackingEntry {
    public final String name;
    public final List<TrackingParam> params;

    public TrackingEntry(String name, List<TrackingParam> params) {
        this.name = name;
        this.params = params != null ? new ArrayList<>(params) : new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public List<TrackingParam> getParams() {
        return Collections.unmodifiableList(params);
    }
}
