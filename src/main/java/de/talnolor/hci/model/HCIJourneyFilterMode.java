package de.talnolor.hci.model;

/**
 * How a journey filter applies: BIT compares a product bit mask, INC includes the matches, EXC
 * leaves them out.
 */
public enum HCIJourneyFilterMode {
    BIT,
    INC,
    EXC;
}
