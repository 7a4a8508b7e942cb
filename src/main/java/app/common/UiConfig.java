package app.common;

/**
 * Switches of the user interface that the app sets at run time.
 */
public final class UiConfig {
    /**
     * Whether option dialogs are built by the app's own dialog helper instead of the plain
     * AlertDialog. Off unless the app turns it on.
     */
    public static boolean customDialogs = false;

    private UiConfig() {
    }
}
