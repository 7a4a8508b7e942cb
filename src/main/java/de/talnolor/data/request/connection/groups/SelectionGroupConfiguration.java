package de.talnolor.data.request.connection.groups;

/**
 * A selection the user can make among connection groups: the bit it stands for in a group's
 * selection mask, with its name and icon.
 */
public class SelectionGroupConfiguration {
    private int bitIndex;
    private String name;
    private String icon;

    public int getBitIndex() {
        return bitIndex;
    }

    public void setBitIndex(int bitIndex) {
        this.bitIndex = bitIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
