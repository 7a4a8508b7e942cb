/*
 * Draws a GoogleMapCircleComponent on a GoogleMap. addToMap builds CircleOptions from the
 * component's fields and stores the returned Circle back in the component. invalidate and remove
 * both take that stored circle off the map.
 */
package app.map.overlay4;

import app.hci.util.HciUtils;
import android.content.Context;

import app.map.overlay.StrokeStyle;

import app.map.infobox.Rotatable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMapCircleRenderer extends AbstractMapObjectRenderer {

    public final GoogleMapCircleComponent circleComponent;

    public GoogleMapCircleRenderer(GoogleMapCircleComponent mapObjectComponent) {
        super(mapObjectComponent);
        this.circleComponent = mapObjectComponent;
    }

    @Override
    public void invalidate() {
        Circle circle = circleComponent.remoteCircle;
        if (circle != null) {
            circle.remove();
        }
    }

    @Override
    public Rotatable getComponent() {
        return circleComponent;
    }


    @Override
    public void addToMap(Context context, GoogleMap map) {
        GoogleMapCircleComponent component = circleComponent;
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.strokeWidth(component.strokeWidth);
        // The SCALE_UNIT-derived radiusPixels serves as the z-index, so it sets the circle's
        // stacking order.
        circleOptions.zIndex(component.radiusPixels);
        StrokeStyle strokeStyle = component.strokeStyle;
        // With no stroke style the pattern is null; otherwise HciUtils converts the style to
        // pattern items.
        circleOptions.strokePattern(strokeStyle != null ? HciUtils.toStrokePattern(strokeStyle) : null);
        // The stroke colour is taken from the component's fillColor, which the constructor copied
        // from the circle's colorBg.
        circleOptions.strokeColor(component.fillColor);
        circleOptions.center(new LatLng(component.center.getLatitude(), component.center.getLongitude()));
        circleOptions.radius(component.radius);
        // Each call adds a new circle and overwrites remoteCircle, so only the most recently added
        // circle can be reached by invalidate or remove.
        component.remoteCircle = map.addCircle(circleOptions);
    }

    @Override
    public void remove() {
        Circle circle = circleComponent.remoteCircle;
        if (circle != null) {
            circle.remove();
        }
    }
}
