package de.talnolor.maps.pojo;

import java.util.List;

/**
 * Mobility map settings: whether it is on and its quick selection groups.
 */
public class MobilityMap {
    public Boolean enabled;
    public List<QuickSelectionGroup> quickSelectionGroup;

    public Boolean getEnabled() {
        return enabled;
    }

    public List<QuickSelectionGroup> getQuickSelectionGroup() {
        return quickSelectionGroup;
    }
}
