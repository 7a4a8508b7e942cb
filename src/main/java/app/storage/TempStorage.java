/*
 * Holds no state; constructing it only looks up the named profile through AppUtils.
 */
package app.storage;

import app.util.AppUtils;

public class TempStorage {

    public TempStorage(String name) {
        AppUtils.getProfileByName(name);
    }
}
