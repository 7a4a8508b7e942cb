/*
 * An image button that, once attached to a window, posts a Runnable to its queue. As a result,
 * performPendingAction runs on the UI thread after the attach pass has finished instead of during
 * it.
 */
package de.talnolor.maps.view;

import androidx.appcompat.widget.AppCompatImageButton;

public class ModeImageButton extends AppCompatImageButton {

    public static void performPendingAction(ModeImageButton button) {
        if (button != null) {
            throw null;
        }
        throw null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                performPendingAction(ModeImageButton.this);
                throw null;
            }
        });
    }

    protected ModeImageButton() {
        super(null, null);
    }
}
