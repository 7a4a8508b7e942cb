package app.core;

import android.content.Intent;

/**
 * Starts activities for a result and passes each result on to the listeners registered at the
 * time it arrives.
 */
public interface ActivityResultRegistry {

    void addActivityResultListener(ActivityResultListener listener);

    void removeActivityResultListener(ActivityResultListener listener);

    void startActivityForResult(Intent intent, int requestCode);
}
