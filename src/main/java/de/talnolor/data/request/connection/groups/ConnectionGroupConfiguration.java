package de.talnolor.data.request.connection.groups;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of connections shown together (for example a tab): its id and name, the trip searches
 * (by request id) whose connections it shows, how it is sorted and whether it scrolls.
 */
public class ConnectionGroupConfiguration {
    private String id;
    private String name;
    /** The name of the string resource that names the group, where the app names it. */
    private String nameId;
    private String icon;
    private boolean scrollable;
    private boolean autoShow;
    private int selectionMask;
    private List<String> requestIds = new ArrayList<>();
    private ConnectionSortMode initialSortMode;
    private List<ConnectionSortMode> availableSortModes = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameId() {
        return nameId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    /** Null counts as false. */
    public void setScrollable(Boolean scrollable) {
        this.scrollable = scrollable != null && scrollable;
    }

    /** Whether the group opens by itself once its connections are there. */
    public boolean isAutoShow() {
        return autoShow;
    }

    /** The selections (bits of the selection groups) this group belongs to. */
    public int getSelectionMask() {
        return selectionMask;
    }

    public void setSelectionMask(int selectionMask) {
        this.selectionMask = selectionMask;
    }

    public List<String> getRequestIds() {
        return requestIds;
    }

    public void setRequestIds(List<String> requestIds) {
        this.requestIds = requestIds;
    }

    public ConnectionSortMode getInitialSortMode() {
        return initialSortMode;
    }

    public void setInitialSortMode(ConnectionSortMode initialSortMode) {
        this.initialSortMode = initialSortMode;
    }

    public List<ConnectionSortMode> getAvailableSortModes() {
        return availableSortModes;
    }

    public void setAvailableSortModes(List<ConnectionSortMode> availableSortModes) {
        this.availableSortModes = availableSortModes;
    }
}
