package app.tripplanner;

import android.view.View;

/**
 * Keeps the state of the request input sheet above an expanding map and moves the sheet to the
 * resting place of that state: expanded at its own place, collapsed pushed up by its height.
 */
public class SheetController {

    public static final int STATE_COLLAPSED = 1;
    public static final int STATE_EXPANDED = 2;

    public final View sheet;

    /**
     * The state the sheet rests in; a drag moves the sheet but leaves the state as it is.
     */
    public int state = STATE_EXPANDED;

    public SheetController(View sheet) {
        this.sheet = sheet;
    }

    /**
     * Moves the sheet back to its place and marks it expanded.
     */
    public void expand(boolean animate) {
        state = STATE_EXPANDED;
        moveTo(0f, animate);
    }

    /**
     * Moves the sheet up by its height and marks it collapsed.
     */
    public void collapse(boolean animate) {
        state = STATE_COLLAPSED;
        moveTo(-sheet.getHeight(), animate);
    }

    public void moveTo(float translationY, boolean animate) {
        sheet.animate().cancel();
        if (animate) {
            sheet.animate().translationY(translationY).start();
        } else {
            sheet.setTranslationY(translationY);
        }
    }
}
