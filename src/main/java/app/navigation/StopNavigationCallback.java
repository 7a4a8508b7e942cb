package app.navigation;

/**
 * The user's answer to the question whether the running guidance is to be stopped.
 */
public interface StopNavigationCallback {
    void onConfirm();

    void onCancel();
}
