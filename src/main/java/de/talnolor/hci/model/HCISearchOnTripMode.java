package de.talnolor.hci.model;

/**
 * What a search on trip starts from: JI a journey.
 */
public enum HCISearchOnTripMode {
    JI;
}
