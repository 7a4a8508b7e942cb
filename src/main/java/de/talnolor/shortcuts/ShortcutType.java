package de.talnolor.shortcuts;

/**
 * What a home screen shortcut opens; stored by its name.
 */
public enum ShortcutType {
    STATION_TABLE
}
