package de.talnolor.hci.model;

/**
 * Shape of a product icon. The order is the one ProductIcon maps: circle, rectangle, resource.
 */
public enum HCIShapeType {
    NONE,
    CIRCLE,
    RECT,
    RES;
}
