package app.stationboard.table;

/**
 * A journey row of the board. contentHash tells rows apart; bindContent brings the texts that
 * depend on the time (countdowns) up to date.
 */
public abstract class StationTableEntry extends StationTableItem {
    public int contentHash;
    public boolean initialized;

    public abstract void bindContent();
}
