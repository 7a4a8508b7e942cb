package de.talnolor.hci.model;

/**
 * How the server finds train positions.
 */
public enum HCIJourneyTrainPosMode {
    CALC,
    CALC_FOR_REPORT,
    CALC_FOR_REPORT_START,
    CALC_ONLY,
    CALC_REPORT,
    REPORT_ONLY,
    REPORT_ONLY_WITH_STOPS;
}
