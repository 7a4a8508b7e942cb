package de.talnolor.data.request.events;

/**
 * A group of events (for example a festival's events) as the server lists it: id, name and icon.
 */
public class EventGroup {
    public String id;
    public String name;
    public String iconName;
}
