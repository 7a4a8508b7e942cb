package de.talnolor.hci.model;

/**
 * Encoding of polylines in results.
 */
public enum HCIPolylineEncoding {
    GPA;
}
