package app.trm;

/**
 * The screen a targeted message is shown on.
 */
public enum TrmScreenType {
    CONNECTION_OVERVIEW
}
