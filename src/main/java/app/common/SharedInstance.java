/*
 * Lazily created single shared instance with no state; getInstance builds it on first use.
 */
package app.common;

/**
 * Using the same instance.
 */
public class SharedInstance {
    public static SharedInstance instance;

    public SharedInstance() {
    }

    public static SharedInstance getInstance() {
        if (instance == null) {
            instance = new SharedInstance();
        }

        return instance;
    }
}
