package de.talnolor.widget.utils;

/**
 * How the nearby departures widget refreshes: all its data online, only the departure board
 * online, from stored data only, or not at all while asleep.
 */
public enum RefreshMode {
    ONLINE_REFRESH_ALL,
    ONLINE_REFRESH_STATIONTABLE,
    OFFLINE_REFRESH,
    SLEEP_MODE
}
