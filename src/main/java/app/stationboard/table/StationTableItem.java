package app.stationboard.table;

/**
 * A row of the board list; its view type is the layout the row is shown with.
 */
public abstract class StationTableItem {
    public abstract int getViewType();
}
