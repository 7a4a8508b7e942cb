/*
 * Identifies one map tile by tile source, zoom, column and row, so tiles can serve as keys in hash
 * maps and sets; equals and hashCode use the same four fields, keeping the two consistent.
 */
package app.map.render.core.model;

import java.util.Objects;

/**
 * One map tile: the tile source, the zoom level and the tile's column and row.
 */
public final class TileKey {
    public final String sourceId;
    public final int zoom;
    /**
     * Nothing here checks the range, so column and row may be negative or past the zoom's tile
     * count.
     */
    public final int x;
    public final int y;

    public TileKey(String sourceId, int zoom, int x, int y) {
        this.sourceId = sourceId;
        this.zoom = zoom;
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TileKey)) {
            return false;
        }
        TileKey other = (TileKey) o;
        // Objects.equals lets two keys with a null source compare equal.
        return zoom == other.zoom && x == other.x && y == other.y && Objects.equals(sourceId, other.sourceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceId, zoom, x, y);
    }

    @Override
    public String toString() {
        // Example: source "base", zoom 3, column 4, row 2 gives "base/3/4/2".
        return sourceId + "/" + zoom + "/" + x + "/" + y;
    }
}
