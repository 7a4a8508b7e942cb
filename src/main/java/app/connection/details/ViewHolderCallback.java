package app.connection.details;

/**
 * Callbacks around the view holders of the connection lists.
 */
public final class ViewHolderCallback {

    private ViewHolderCallback() {
    }

    /** Receives the view-holder callbacks of a list. */
    public interface Listener {
    }
}
