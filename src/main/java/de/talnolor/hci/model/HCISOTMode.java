package de.talnolor.hci.model;

/**
 * Where the traveller is in a search on trip. HciUtils.toSotInfo maps ordinal 0 at change stop, 2
 * at destination, 4 at passed stop and 16 in train.
 */
public enum HCISOTMode {
    CHANGE_STOP,
    CHANGE_WALK,
    DESTINATION,
    JOURNEY_END,
    PASSED_STOP,
    BEFORE_START,
    AFTER_ARRIVAL,
    ALTERNATIVES,
    CANCELLED,
    EARLY,
    LATE,
    OUT_OF_TRAIN,
    RECON_FAILED,
    UNKNOWN_POS,
    WAIT_BEFORE,
    WAIT_AFTER,
    IN_TRAIN;
}
