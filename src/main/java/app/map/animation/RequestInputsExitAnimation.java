/*
 * Builds the reverse of the enter animation. The sheet moves up by its own height from its current
 * translationY, for example from 0 to -300 for a 300-pixel sheet, while the map screen's
 * mapPaddingTop shrinks from that height to 0. Both play together over a duration read from
 * resources.
 */
package app.map.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import app.core.ui.animation.SlideAnimationProvider;

import de.talnolor.android.R;
import de.talnolor.maps.screen.BasicMapScreen;

public class RequestInputsExitAnimation implements SlideAnimationProvider {

    public final View sheetView;
    public final BasicMapScreen mapScreen;

    public RequestInputsExitAnimation(View sheetView, BasicMapScreen mapScreen) {
        this.sheetView = sheetView;
        this.mapScreen = mapScreen;
    }

    @Override
    public Animator createAnimator() {
        // The height is read once, so the slide distance and the starting padding use the same
        // value.
        int sheetHeight = sheetView.getHeight();
        float startTranslationY = sheetView.getTranslationY();
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(sheetView, "translationY", startTranslationY, startTranslationY - sheetHeight);
        ObjectAnimator mapAreaInsetAnimator = ObjectAnimator.ofInt(mapScreen, "mapPaddingTop", sheetHeight, 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(mapScreen.getContext().getResources().getInteger(R.integer.haf_duration_request_inputs_exit))
                .playTogether(translateAnimator, mapAreaInsetAnimator);

        return animatorSet;
    }

}
