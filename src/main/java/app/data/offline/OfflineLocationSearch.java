package app.data.offline;

import app.util.KernelContext;

import de.talnolor.data.Location;

import java.util.Vector;

/**
 * Location search in the offline plan. The plan is read by the offline core, a native library
 * that TestFlags loads; that library is not part of this build, so no plan is ever loaded and a
 * search fails with IllegalStateException (callers only search when offline search is enabled).
 */
public final class OfflineLocationSearch {
    private OfflineLocationSearch() {
    }

    /** The plan's locations whose names match the location's name. */
    public static Vector<Location> find(Location location, KernelContext context) {
        return findByType(location, 7, false, -1, context);
    }

    /**
     * The plan's locations of the types in typeMask (1 stops, 2 addresses, 4 points of interest)
     * matching location: by name, or around its coordinates when nearby is set; at most maxCount
     * of them, or all for -1.
     */
    public static Vector<Location> findByType(Location location, int typeMask, boolean nearby, int maxCount,
            KernelContext context) {
        if (!TestFlags.loaded) {
            throw new IllegalStateException("offline plan not loaded");
        }
        throw new IllegalStateException("offline plan reader not available");
    }
}
