/*
 * Interpolates linearly between two rectangles for property animation, moving each edge as start +
 * (end - start) * t. At t = 0.5, with a start left of 0 and an end left of 10, the left edge
 * becomes 5.
 */
package app.planner.model;

import android.animation.TypeEvaluator;
import android.graphics.RectF;

import de.talnolor.ui.planner.matrix.MatrixView;

public class RectFEvaluator implements TypeEvaluator
{
  /**
   * The same rect is filled and returned on every call, so a caller that keeps the result must
   * copy it before the next evaluation.
   */
  public RectF rect = new RectF();

  public RectFEvaluator(MatrixView view) {
  }

  @Override
  public Object evaluate(float t, Object start, Object end) {
    rect.set(
        (((RectF) end).left - ((RectF) start).left) * t + ((RectF) start).left,
        (((RectF) end).top - ((RectF) start).top) * t + ((RectF) start).top,
        (((RectF) end).right - ((RectF) start).right) * t + ((RectF) start).right,
        (((RectF) end).bottom - ((RectF) start).bottom) * t + ((RectF) start).bottom
    );
    return rect;
  }
}
