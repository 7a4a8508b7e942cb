package app.connection.details;

/**
 * Told when settings that change how a list shows its rows (e.g. the penalty settings) were
 * changed, so it shows them anew.
 */
public interface ChangeCallback {
    void onSettingsChanged();
}
