package app.map.animation;

import android.view.MotionEvent;
import android.view.View;

import app.common.GestureDetectorWrapper;
import app.tripplanner.SheetController;

import de.talnolor.maps.screen.ExpandingMapScreen;

/**
 * Gesture-Listener and sheet animator that steers a sheet's y-translation when it is dragged by
 * the user.
 */
public class MapSheetGestureListener extends GestureDetectorWrapper.SimpleGestureCallback {

    public final View sheetView;
    public final ExpandingMapScreen mapScreen;
    public float mTotalScrollY;

    /**
     * false after a down event, true after a fling.
     */
    public boolean mFlinged;

    /**
     * The sheet is dragging.
     */
    public boolean dragging;

    /**
     * Constructs a MapSheetGestureListener that will steer the vertical position of sheetView.
     *
     * @param sheetView any kind of View object that will be moved along the Y-axis when the user drags it
     * @param mapScreen the screen whose sheet state is settled after a fling
     */
    public MapSheetGestureListener(View sheetView, ExpandingMapScreen mapScreen) {
        this.sheetView = sheetView;
        this.mapScreen = mapScreen;
    }

    /**
     * Settles the sheet after a fling.
     *
     * @param maximize whether the sheet was flung downwards
     */
    public void settleSheet( boolean maximize ) {
        if( maximize ) {
            mapScreen.setMapExpanded(false);
        } else {
            SheetController sheetController = mapScreen.sheetHolder.controller;
            if ( sheetController.state == 2 ) {
                sheetController.expand(true);
            } else if ( sheetController.state == 1 ) {
                sheetController.collapse(true);
            }
        }

        if( dragging ) {
            dragging = false;
        }
    }

    /**
     * Reset helpers
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // Called at the start of each gesture, so the per-gesture state is cleared here.
        mTotalScrollY = 0;
        mFlinged = false;
        dragging = true;
        return super.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Counts only a downward fling that is at least as vertical as it is horizontal. For
        // example, vy=800 with vx=-900 does not count.
        boolean maximize = velocityY > 0 && Math.abs(velocityY) >= Math.abs(velocityX);
        settleSheet(maximize);
        mFlinged = true;
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (sheetView != null) {
            // distanceY is positive when the finger moves up, so subtracting it makes the sheet
            // follow the finger. For example, with height 400, translation -350 and distanceY 100,
            // the result -450 is clamped to -400.
            float newTranslationY = sheetView.getTranslationY() - distanceY;
            // keep the sheet between fully hidden above and its resting position
            if (newTranslationY > 0) {
                newTranslationY = 0;
            } else if (newTranslationY < -sheetView.getHeight()) {
                newTranslationY = -sheetView.getHeight();
            }
            sheetView.setTranslationY(newTranslationY);
        }
        // Accumulates the raw scroll distance, including any part that the clamp above discarded.
        mTotalScrollY += distanceY;
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

}
