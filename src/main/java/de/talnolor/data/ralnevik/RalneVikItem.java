package de.talnolor.data.ralnevik;

import android.graphics.Bitmap;

import de.talnolor.data.Location;

import java.util.Objects;

/**
 * A "take me there" destination the user keeps: a name, an icon (the key of an emoji icon, or a
 * picture of its own) and the location. The store gives each item its id.
 */
public class RalneVikItem {
    private int id = -1;
    private String name;
    private String iconKey;
    private Bitmap bitmap;
    private Location location;

    public RalneVikItem() {
    }

    public RalneVikItem(String name, String iconKey, Location location, int id) {
        this.name = name;
        this.iconKey = iconKey;
        this.location = location;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconKey() {
        return iconKey;
    }

    public void setIconKey(String iconKey) {
        this.iconKey = iconKey;
    }

    /** The item's own picture, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /** Whether the item is an empty slot (no name and no location yet). */
    public boolean isEmpty() {
        return (name == null || name.isEmpty()) && location == null;
    }

    /**
     * The initials of the name, to show where the item has no icon: the first letters of the
     * first two words ("Main Station" gives "MS"), upper case; empty without a name.
     */
    public String getInitials() {
        if (name == null) {
            return "";
        }
        StringBuilder initials = new StringBuilder();
        for (String word : name.trim().split("\\s+")) {
            if (!word.isEmpty()) {
                initials.appendCodePoint(word.codePointAt(0));
                if (initials.codePointCount(0, initials.length()) == 2) {
                    break;
                }
            }
        }
        return initials.toString().toUpperCase();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RalneVikItem)) return false;
        RalneVikItem other = (RalneVikItem) o;
        return id == other.id && Objects.equals(name, other.name) && Objects.equals(iconKey, other.iconKey)
                && Objects.equals(bitmap, other.bitmap) && Objects.equals(location, other.location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, iconKey, location);
    }
}
