/*
 * Builds the animator that slides a request-input sheet into view. The sheet's translationY runs
 * from wherever it currently sits to 0, while the map screen's mapPaddingTop grows from 0 to the
 * sheet height. Both play together over one duration read from resources, so the map area is inset
 * by the sheet as it arrives.
 */
package app.map.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import app.core.ui.animation.SlideAnimationProvider;

import de.talnolor.android.R;
import de.talnolor.maps.screen.BasicMapScreen;

public class RequestInputsEnterAnimation implements SlideAnimationProvider {

    public final View sheetView;
    public final BasicMapScreen mapScreen;

    public RequestInputsEnterAnimation(View sheetView, BasicMapScreen mapScreen) {
        this.sheetView = sheetView;
        this.mapScreen = mapScreen;
    }

    @Override
    public Animator createAnimator() {
        float startTranslationY = sheetView.getTranslationY();
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(sheetView, "translationY", startTranslationY, 0);
        // The sheet height is read when createAnimator runs, so the sheet must be laid out by
        // then; a height of 0 leaves the padding at 0.
        ObjectAnimator mapAreaInsetAnimator = ObjectAnimator.ofInt(mapScreen, "mapPaddingTop", 0, sheetView.getHeight());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(mapScreen.getContext().getResources().getInteger(R.integer.haf_duration_request_inputs_enter))
                .playTogether(translateAnimator, mapAreaInsetAnimator);

        return animatorSet;
    }

}
