/*
 * Lets a map screen use several gesture detectors on one view: each touch event goes to every
 * detector in the screen's list in order. The event counts as consumed when at least one detector
 * handles it.
 */
package app.map.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import de.talnolor.maps.screen.ExpandingMapScreen;

public class ExpandingTouchListener implements View.OnTouchListener {

    public final ExpandingMapScreen mapScreen;

    public ExpandingTouchListener(ExpandingMapScreen view) {
        mapScreen = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean hasConsumed = false;

        // every detector gets the event, even after one has consumed it
        for (GestureDetector gestureDetector : mapScreen.gestureDetectors) {
            if (gestureDetector.onTouchEvent(event)) {
                hasConsumed = true;
            }
        }

        // False only when no detector handled the event, so the view can then treat the touch in
        // its usual way.
        return hasConsumed;
    }
}
