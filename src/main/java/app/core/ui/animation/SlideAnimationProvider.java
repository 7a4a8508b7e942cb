package app.core.ui.animation;

import android.animation.Animator;

/**
 * Creates the animator that slides a view in or out; a new one for each run.
 */
public interface SlideAnimationProvider {

    Animator createAnimator();
}
