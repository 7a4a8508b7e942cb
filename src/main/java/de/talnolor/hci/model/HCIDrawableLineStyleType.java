package de.talnolor.hci.model;

/**
 * How a line is drawn on the map.
 */
public enum HCIDrawableLineStyleType {
    SOLID,
    DOT,
    DASH;
}
