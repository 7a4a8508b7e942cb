/*
 * Callback type for components that are handed an Intent to handle.
 */
package app.core;

import android.content.Intent;

public interface IntentHandler {

    public void handleIntent(Intent intent);
}
