package de.talnolor.data.request.events;

import java.util.ArrayList;
import java.util.List;

/**
 * The event groups the server knows; stored as a whole (event_groups.json).
 */
public class EventGroupConfiguration {
    public List<EventGroup> eventGroups = new ArrayList<>();
}
