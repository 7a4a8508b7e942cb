package de.talnolor.hci.model;

/**
 * Kind of network map view. The order is the one HciUtils.toNetworkGraphs maps to view types 0 to
 * 2.
 */
public enum HCIViewType {
    NONE,
    MAP,
    IMG,
    WEB;
}
