/*
 * Shows or hides the recenter button of a WalkDirectionsFlyout around a fade animation. For a
 * showing fade, the button becomes visible as the fade starts; for a hiding fade, it is hidden
 * only when the fade ends.
 */
package app.map.flyout;

import android.animation.Animator;

import androidx.annotation.Nullable;

import app.common.ViewUtilsKt;

public final class FadeAnimatorListener implements Animator.AnimatorListener {
    public FadeAnimatorListener(WalkDirectionsFlyout provider, boolean showOnStart) {
        this.provider = provider;
        this.showOnStart = showOnStart;
    }

    public final WalkDirectionsFlyout provider;
    public final boolean showOnStart;

    @Override
    public void onAnimationCancel(@Nullable Animator animator) {
        // Not needed
    }

    @Override
    public void onAnimationEnd(@Nullable Animator animator) {
        // Hiding waits for the end so the button stays on screen while it fades out. Cancel and
        // repeat leave visibility unchanged.
        if (!showOnStart) {
            ViewUtilsKt.setVisible(provider.recenterButton, showOnStart);
        }
    }

    @Override
    public void onAnimationRepeat(@Nullable Animator animator) {
        // Not needed
    }

    @Override
    public void onAnimationStart(@Nullable Animator animator) {
        if (showOnStart) {
            ViewUtilsKt.setVisible(provider.recenterButton, showOnStart);
        }
    }
}
