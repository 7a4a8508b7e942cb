/*
 * Updates the voice and clear buttons of the location search field so the clear button is hidden
 * while voice is visible. Voice shows only when the field is empty and speech search is possible;
 * otherwise clear shows, enabled only while there is text.
 */
package app.datetime;

import android.content.Intent;
import android.view.View;

import app.core.AppConfig;
import app.common.ViewUtilsKt;

public class SearchButtonUpdater implements Runnable {
    public final LocationSearchFragment fragment;

    public SearchButtonUpdater(LocationSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (this.fragment.searchInput != null) {
            // voice search needs the config switch and an app that handles speech recognition
            boolean voiceSearchAvailable = AppConfig.instance.getBoolean("ENABLE_SPEECH_SEARCH", true)
                    && !this.fragment.getContext().getPackageManager()
                    .queryIntentActivities(new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0).isEmpty();
            // The activity query runs on every call, so availability follows apps installed or
            // removed in the meantime.
            ViewUtilsKt.setVisible(this.fragment.voiceButton, voiceSearchAvailable && this.fragment.searchInput.getText().length() == 0);
        }
        if (this.fragment.clearButton != null) {
            // This reads the voice button's visibility as set just above, so this step must come
            // second.
            if (this.fragment.voiceButton != null && this.fragment.voiceButton.getVisibility() == View.VISIBLE) {
                this.fragment.clearButton.setVisibility(View.GONE);
                return;
            }
            this.fragment.clearButton.setVisibility(View.VISIBLE);
            // With an empty field the clear button stays visible but disabled.
            this.fragment.clearButton.setEnabled(this.fragment.searchInput.getText().length() > 0);
        }
    }
}
