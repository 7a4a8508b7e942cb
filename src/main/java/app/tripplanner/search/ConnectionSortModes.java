/*
 * Decides which sort modes to offer. It uses the group configuration's own list when a
 * configuration exists and the reported version is at least 1.210; otherwise it uses a fixed list
 * of three modes. The choice is made once, in the constructor.
 */
package app.tripplanner.search;

import app.common.AppUtils;
import de.talnolor.data.TalnolorDataTypes.ConnectionSortType;
import de.talnolor.data.TalnolorDataTypes;
import de.talnolor.data.request.connection.groups.ConnectionGroupConfiguration;
import de.talnolor.data.request.connection.groups.ConnectionSortMode;

import java.util.ArrayList;
import java.util.List;

public class ConnectionSortModes {
    public final boolean sortModesEnabled;

    public final ConnectionGroupConfiguration groupConfiguration;

    public ConnectionSortModes(ConnectionGroupConfiguration groupConfiguration) {
        // Example: a configuration with version 1.21 enables the configured modes; version 1.20,
        // or a null configuration at any version, falls back to the fixed list. As a result,
        // getSortModes never dereferences a null configuration.
        this.sortModesEnabled = (groupConfiguration != null) && (AppUtils.getHciVersionNumber() >= 1.210D);
        this.groupConfiguration = groupConfiguration;
    }

    public List<ConnectionSortMode> getSortModes() {
        if (this.sortModesEnabled) {
            return this.groupConfiguration.getAvailableSortModes();
        } else {
            // A fresh list is built on every call, in the order TIME_AUTO, PRICE, DURATION.
            List<ConnectionSortMode> sortModes = new ArrayList<>();
            sortModes.add(new ConnectionSortMode(TalnolorDataTypes.ConnectionSortType.TIME_AUTO));
            sortModes.add(new ConnectionSortMode(TalnolorDataTypes.ConnectionSortType.PRICE));
            sortModes.add(new ConnectionSortMode(TalnolorDataTypes.ConnectionSortType.DURATION));
            return sortModes;
        }
    }
}
