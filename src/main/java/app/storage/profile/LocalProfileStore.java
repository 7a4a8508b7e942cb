/*
 * Stores profiles in the "profiles" storage: the serializer's JSON text under one key and the
 * current profile's name under another, looking the storage up on each access. The constructor
 * loads them synchronously.
 */
package app.storage.profile;

import java.util.List;

import app.storage.Storage;
import app.util.AppUtils;

/**
 * Keeps the profiles on the device, in the "profiles" storage.
 */
public class LocalProfileStore extends ProfileStore {

    public static final String KEY_PROFILES = "profiles";
    public static final String KEY_CURRENT = "current";

    public final ProfileSerializer serializer;

    public LocalProfileStore(ProfileSerializer serializer) {
        this.serializer = serializer;
        // The serializer is assigned first because reloadProfiles reads through it.
        reloadProfiles();
    }

    public Storage storage() {
        return AppUtils.getProfileByName("profiles");
    }

    @Override
    public List<Profile> readProfiles() throws Exception {
        return serializer.deserialize(storage().getString(KEY_PROFILES));
    }

    @Override
    public String readCurrentName() {
        return storage().getString(KEY_CURRENT);
    }

    @Override
    public void writeProfiles(List<Profile> profiles, String currentName) throws Exception {
        Storage storage = storage();
        storage.putString(KEY_PROFILES, serializer.serialize(profiles));
        if (currentName != null) {
            storage.putString(KEY_CURRENT, currentName);
        } else {
            storage.remove(KEY_CURRENT);
        }
    }
}
