package de.talnolor.hci.model;

/**
 * What a one-field search understood the input as.
 */
public enum HCIOneFieldSearchRequestType {
    CON,
    STB_ARR,
    STB_DEP;
}
