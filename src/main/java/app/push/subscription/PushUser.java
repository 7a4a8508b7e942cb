package app.push.subscription;

/**
 * The user's account at the push server: its id and whether it receives pushes.
 */
public class PushUser {
    public final String id;
    public boolean enabled = true;
    /**
     * Language the user registered with, or null when not known.
     */
    public String language;

    public PushUser(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getLanguage() {
        return language;
    }
}
