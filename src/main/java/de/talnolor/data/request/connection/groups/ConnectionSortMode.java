package de.talnolor.data.request.connection.groups;

import de.talnolor.data.TalnolorDataTypes;

/**
 * One way a connection group can be sorted: the sort type, with the name and icon to offer it by.
 */
public class ConnectionSortMode {
    private TalnolorDataTypes.ConnectionSortType type;
    private String name;
    private String icon;

    public ConnectionSortMode(TalnolorDataTypes.ConnectionSortType type) {
        this(type, null, null);
    }

    public ConnectionSortMode(TalnolorDataTypes.ConnectionSortType type, String name, String icon) {
        this.type = type;
        this.name = name;
        this.icon = icon;
    }

    public TalnolorDataTypes.ConnectionSortType getType() {
        return type;
    }

    /** The name to offer the mode by, where the configuration gives one. */
    public String getName() {
        return name;
    }
}
