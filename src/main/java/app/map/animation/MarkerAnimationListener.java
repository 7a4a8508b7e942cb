package app.map.animation;

import android.animation.ValueAnimator;

import app.map.overlay.Scalable;
import app.map.overlay2.MarkerLayer;

/**
 * Animates the line width of a map layer's lines: each frame sets the width and has the map draw
 * the layer again.
 */
public class MarkerAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final MarkerLayer marker;
    public final long duration;

    public MarkerAnimationListener(MarkerLayer marker, long duration) {
        this.marker = marker;
        this.duration = duration;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float width = (Float) animation.getAnimatedValue();
        marker.scale = width;
        if (marker.layers != null) {
            for (Scalable layer : marker.layers) {
                layer.setWidth(width);
            }
        }
        if (marker.listener != null) {
            marker.listener.onDetached(marker);
        }
    }
}
