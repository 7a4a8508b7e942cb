/*
 * Keeps an in-memory profile list, guarded by locking on the list itself, and mirrors it outward.
 * publish posts a copy to observers, and persist hands a copy plus the current profile's name to
 * the subclass's writeProfiles. reloadProfiles fills the list from readProfiles, then
 * readCurrentName, in that order, and picks the current profile by name. Edits change the list,
 * publish it and, except for saveProfile without persist, write it. Storage failures never
 * propagate but become INTERNAL_STORAGE_ERROR events.
 */
package app.storage.profile;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.events.request.RequestError;
import app.main.util.live.LiveEvent;
import app.main.util.live.SingleLiveEvent;

/**
 * Holds the user's request profiles and the one currently in use. Subclasses read and write the
 * profiles somewhere; failures are sent to {@link #getErrors()}.
 */
public abstract class ProfileStore {

    public final List<Profile> profiles = new ArrayList<>();
    public final MutableLiveData<List<Profile>> profilesLive = new MutableLiveData<>();
    public final MutableLiveData<Profile> currentProfile = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    public final SingleLiveEvent<RequestError> errors = new SingleLiveEvent<>();
    public Profile lastDeleted;

    /** Reads the stored profiles and the name of the current one (null for none). */
    public abstract List<Profile> readProfiles() throws Exception;

    public abstract String readCurrentName() throws Exception;

    /** Writes all profiles and the name of the current one (null for none). */
    public abstract void writeProfiles(List<Profile> profiles, String currentName) throws Exception;

    public void reloadProfiles() {
        // loading is true for the whole read and is posted false in finally, so it also clears on
        // failure.
        loading.postValue(true);
        try {
            List<Profile> stored = readProfiles();
            String currentName = readCurrentName();
            Profile current = null;
            synchronized (profiles) {
                profiles.clear();
                profiles.addAll(stored);
                // There is no break: when several profiles share the current name, the last one
                // becomes current; a null current name matches none.
                for (Profile profile : profiles) {
                    if (profile.name != null && profile.name.equals(currentName)) {
                        current = profile;
                    }
                }
            }
            currentProfile.postValue(current);
            publish();
        } catch (Exception e) {
            errors.postEvent(new RequestError(RequestError.ErrorCode.INTERNAL_STORAGE_ERROR, e.getMessage()));
        } finally {
            loading.postValue(false);
        }
    }

    public LiveData<List<Profile>> getProfiles() {
        return profilesLive;
    }

    public LiveData<Profile> getProfileChanges() {
        return currentProfile;
    }

    public LiveData<Boolean> isLoading() {
        return loading;
    }

    public LiveEvent<RequestError> getErrors() {
        return errors;
    }

    public boolean hasProfiles() {
        synchronized (profiles) {
            return !profiles.isEmpty();
        }
    }

    public Profile getCurrentProfile() {
        return currentProfile.getValue();
    }

    public boolean hasCurrentProfile() {
        return getCurrentProfile() != null;
    }

    public void setCurrentProfile(Profile profile) {
        // setValue needs the main thread, and it lets persist read the new current profile at
        // once.
        currentProfile.setValue(profile);
        persist();
    }

    public boolean exists(CharSequence name) {
        if (name == null) {
            return false;
        }
        synchronized (profiles) {
            for (Profile profile : profiles) {
                // Names compare exactly and case-sensitively, although profiles sort ignoring
                // case.
                if (name.toString().equals(profile.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds the profile, replacing one with the same name or the same object; with persist the
     * profiles are written at once.
     */
    public void saveProfile(Profile profile, boolean persist) {
        synchronized (profiles) {
            // Profile does not override equals, so indexOf finds only this same object. Failing
            // that, the last profile with an equal name is replaced in place. Example: in [a, b],
            // saving a new object named "b" replaces index 1; a new name is appended.
            int index = profiles.indexOf(profile);
            if (index < 0) {
                for (int i = 0; i < profiles.size(); i++) {
                    if (profiles.get(i).name != null && profiles.get(i).name.equals(profile.name)) {
                        index = i;
                    }
                }
            }
            if (index >= 0) {
                profiles.set(index, profile);
            } else {
                profiles.add(profile);
            }
        }
        publish();
        if (persist) {
            persist();
        }
    }

    /** Writes the profiles, making sure the given one is among them. */
    public void persistProfile(Profile profile) {
        boolean known;
        synchronized (profiles) {
            // contains also matches by identity, so a different object with a known name still
            // goes through saveProfile and replaces that entry by name.
            known = profiles.contains(profile);
        }
        if (!known) {
            saveProfile(profile, false);
        }
        persist();
    }

    public void deleteProfile(Profile profile) {
        boolean removed;
        synchronized (profiles) {
            removed = profiles.remove(profile);
        }
        if (!removed) {
            return;
        }
        lastDeleted = profile;
        // Only the same object clears the current profile; setValue again assumes the main thread.
        if (getCurrentProfile() == profile) {
            currentProfile.setValue(null);
        }
        publish();
        persist();
    }

    /** Restores the profile deleted last. */
    public void undoDelete() {
        Profile profile = lastDeleted;
        // lastDeleted is cleared before restoring, so a second undo does nothing.
        lastDeleted = null;
        if (profile != null) {
            saveProfile(profile, true);
        }
    }

    /** Removes all profiles and the current one, and writes the empty state. */
    public void reset() {
        synchronized (profiles) {
            profiles.clear();
        }
        lastDeleted = null;
        // The empty state is written with null directly rather than through persist, since
        // getCurrentProfile would still return the old profile until this posted null arrives.
        currentProfile.postValue(null);
        publish();
        try {
            writeProfiles(new ArrayList<>(), null);
        } catch (Exception e) {
            errors.postEvent(new RequestError(RequestError.ErrorCode.INTERNAL_STORAGE_ERROR, e.getMessage()));
        }
    }

    public void publish() {
        synchronized (profiles) {
            // Observers get a snapshot copy, so later edits to the list do not change what they
            // hold.
            profilesLive.postValue(new ArrayList<>(profiles));
        }
    }

    public void persist() {
        List<Profile> copy;
        synchronized (profiles) {
            copy = new ArrayList<>(profiles);
        }
        // getCurrentProfile returns the last delivered value, so a profile posted but not yet
        // delivered is not the one written.
        Profile current = getCurrentProfile();
        try {
            writeProfiles(copy, current != null ? current.name : null);
        } catch (Exception e) {
            errors.postEvent(new RequestError(RequestError.ErrorCode.INTERNAL_STORAGE_ERROR, e.getMessage()));
        }
    }
}
