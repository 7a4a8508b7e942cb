package app.request.input.filter;

/**
 * The filters of a search (products and other options) as the user chose them.
 */
public interface FilterSelector {

    /** Shows the filters of the current request again; force also when nothing changed. */
    void refresh(boolean force);

    /** Sets every filter back to its default. */
    void reset();

    /** Searches by departure (true) or by arrival (false). */
    void setDepartureEnabled(boolean departure);
}
