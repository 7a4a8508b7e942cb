/*
 * Copies each animated rectangle value into the matrix view's animatedRect and schedules a redraw
 * for the next animation frame.
 */
package app.planner.model;

import android.animation.ValueAnimator;
import android.graphics.RectF;

import androidx.core.view.ViewCompat;

import de.talnolor.ui.planner.matrix.MatrixView;

public class RectUpdateListener implements ValueAnimator.AnimatorUpdateListener {

  public final MatrixView view;

  public RectUpdateListener(MatrixView view) {
    this.view = view;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    final RectF target = view.animatedRect;
    final RectF source = (RectF) animation.getAnimatedValue();

    // The edges are copied into the view's existing rect, so the view keeps its own object while
    // the animator's value object may change later.
    target.top = source.top;
    target.left = source.left;
    target.right = source.right;
    target.bottom = source.bottom;

    ViewCompat.postInvalidateOnAnimation(view);
  }
}
