package de.talnolor.hci.model;

/**
 * Criterion a group of connections is scored and sorted by. The order is the one
 * HciUtils.fromScoringType maps.
 */
public enum HCIConnectionScoringType {
    ARR_TIME,
    COMFORT,
    PRICE,
    CO2,
    DEP_TIME,
    AUTO_TIME,
    DURATION,
    USEABLE_TIME;
}
