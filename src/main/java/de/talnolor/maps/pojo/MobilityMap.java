package de.talnolor.maps.pojo;

import java.util.List;

/**
 * Mobility map settings: whether it is on and its quick selection groups.
 */
public class MobilityMap {
    public Boolean enabled;
    public List<QuickSelectionGroup> quickSelectionGroup;
    /** Set to leave the departure board out of a location's flyout. */
    public boolean hideFlyoutStationtable;

    public Boolean getEnabled() {
        return enabled;
    }

    public List<QuickSelectionGroup> getQuickSelectionGroup() {
        return quickSelectionGroup;
    }

    public boolean getHideFlyoutStationtable() {
        return hideFlyoutStationtable;
    }
}
