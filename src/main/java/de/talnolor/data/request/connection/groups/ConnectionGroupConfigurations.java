package de.talnolor.data.request.connection.groups;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole connection group setup: the groups, the trip searches they draw from and the
 * selections among the groups. Comes from the server or from the app's own configuration file.
 */
public class ConnectionGroupConfigurations {
    private List<ConnectionGroupConfiguration> groups = new ArrayList<>();
    private List<RequestConfiguration> requests = new ArrayList<>();
    private List<SelectionGroupConfiguration> selections = new ArrayList<>();

    public List<ConnectionGroupConfiguration> getGroups() {
        return groups;
    }

    public void setGroups(List<ConnectionGroupConfiguration> groups) {
        this.groups = groups;
    }

    public List<RequestConfiguration> getRequests() {
        return requests;
    }

    public void setRequests(List<RequestConfiguration> requests) {
        this.requests = requests;
    }

    public void setSelections(List<SelectionGroupConfiguration> selections) {
        this.selections = selections;
    }

    /** Whether a group of the given id is configured. */
    public boolean containsGroup(String id) {
        if (id == null || groups == null) {
            return false;
        }
        for (ConnectionGroupConfiguration group : groups) {
            if (id.equals(group.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Where no selections are configured, makes one selection per group (bit i for the i-th
     * group, with its name and icon) and puts each group without a selection mask in its own.
     */
    public void setupDefaultSelectionGroups() {
        if (selections != null && !selections.isEmpty()) {
            return;
        }
        selections = new ArrayList<>();
        if (groups == null) {
            return;
        }
        for (int i = 0; i < groups.size() && i < Integer.SIZE - 1; i++) {
            ConnectionGroupConfiguration group = groups.get(i);
            SelectionGroupConfiguration selection = new SelectionGroupConfiguration();
            selection.setBitIndex(i);
            selection.setName(group.getName());
            selection.setIcon(group.getIcon());
            selections.add(selection);
            if (group.getSelectionMask() == 0) {
                group.setSelectionMask(1 << i);
            }
        }
    }
}
