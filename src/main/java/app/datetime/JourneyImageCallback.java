/*
 * Keeps a reference to the journey details screen for the image view's loading callback and
 * defines no methods of its own.
 */
package app.datetime;

import de.talnolor.ui.view.JourneyDetailsImageView;

public class JourneyImageCallback implements JourneyDetailsImageView.ImageLoadingCallback {

    public final JourneyDetailsScreen screen;

    public JourneyImageCallback(JourneyDetailsScreen fragment) {
        this.screen = fragment;
    }
}
