package app.shortcut;

import app.connection.ConnectionRequest;

/**
 * A shortcut to a trip search.
 */
public class ShortcutData extends ShortcutTarget {
    public ShortcutData(ConnectionRequest request) {
        super(TYPE_CONNECTION, new ConnectionRequest(request), null);
    }
}
