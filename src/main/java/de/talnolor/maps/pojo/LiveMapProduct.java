/*
 * Describes one live map product by id, an int of product bits, a line name and string keys for
 * its icons and name. Only enabled can be changed through a setter. clone gives a field-by-field
 * copy, and since every field is a primitive, a String or an Integer, the copy shares no mutable
 * state with the original.
 */
package de.talnolor.maps.pojo;

/**
 * A product (kind of vehicle) shown on the live map, with its icons.
 */
public class LiveMapProduct implements Cloneable {
    public String id;
    public boolean enabled;
    public int prodBitsDecimal;
    public String lineName;
    /** Name of the product's string resource. */
    public String nameKey;
    public Integer minZoomlevel;
    public String iconKey;
    public String iconHimKey;
    public String iconSecondaryKey;
    public String iconWithoutRTKey;
    public String iconFilterKey;
    public boolean iconServerColors;
    public boolean drawHimHint;

    public String getId() {
        return id;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getProdBitsDecimal() {
        return prodBitsDecimal;
    }

    public String getLineName() {
        return lineName;
    }

    public Integer getMinZoomlevel() {
        return minZoomlevel;
    }

    public String getIconKey() {
        return iconKey;
    }

    public String getIconHimKey() {
        return iconHimKey;
    }

    public String getIconSecondaryKey() {
        return iconSecondaryKey;
    }

    public String getIconWithoutRTKey() {
        return iconWithoutRTKey;
    }

    public String getIconFilterKey() {
        return iconFilterKey;
    }

    public boolean getIconServerColors() {
        return iconServerColors;
    }

    public boolean getDrawHimHint() {
        return drawHimHint;
    }

    /** A copy whose enabled state can change without touching the configured product. */
    @Override
    public LiveMapProduct clone() {
        try {
            // Object.clone copies every field, and it works here because the class implements
            // Cloneable.
            return (LiveMapProduct) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable as long as the class implements Cloneable; the catch is needed only
            // because the exception is checked.
            throw new AssertionError(e);
        }
    }

    public String getNameKey() {
        return nameKey;
    }
}
