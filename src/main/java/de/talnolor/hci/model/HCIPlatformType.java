package de.talnolor.hci.model;

/**
 * Kind of platform. The order is the one HciUtils.toPlatform maps; U is unknown and X means
 * ignore.
 */
public enum HCIPlatformType {
    CI,
    CO,
    FL,
    GA,
    IN,
    PI,
    PL,
    PO,
    SP,
    U,
    X;
}
