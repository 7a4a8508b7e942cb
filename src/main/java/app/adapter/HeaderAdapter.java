package app.adapter;

/**
 * Items shown in the head of the connection details.
 */
public final class HeaderAdapter {

    private HeaderAdapter() {
    }

    /** Receives taps on the items of the connection details (sections, previews). */
    public interface Listener {
    }
}
