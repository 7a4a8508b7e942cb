package app.map.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import app.core.AppConfig;
import app.map.api.MapController;
import app.map.overlay2.MapScreenConfig;

import support.text.builder.outline.StringBuilders;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

public class MapStyleManager {
    public static MapStyleManager instance;
    public MapStyle mapStyle;

    @SuppressLint("DefaultLocale")
    public MapStyleManager() {
        try {
            // Locale.ROOT uppercasing makes a stored lowercase key match independently of the
            // device locale. GOOGLE is used when the preference is unset.
            String styleKey = AppConfig.instance.preferences.getString("MAP_STYLE", "GOOGLE").toUpperCase(Locale.ROOT);
            MapStyle style = MapStyle.byKey.get(styleKey);
            // An unknown key throws here only to reach the catch below. The catch logs it and
            // leaves mapStyle null.
            if (style == null) {
                throw new IllegalArgumentException(styleKey);
            }
            this.mapStyle = style;
        } catch (Exception e) {
            Log.w("MAPS", StringBuilders.newBuilder("Error in MapStyle: ").append(e.getMessage()).toString());
        }
    }

    public final MapController createComponent(String className, Context context, MapScreenConfig config) {
        try {
            // className must name a MapController with a (Context, MapScreenConfig) constructor. Any
            // reflection failure is rethrown as a RuntimeException.
            return (MapController) Class.forName(className)
                    .getDeclaredConstructor(Context.class, MapScreenConfig.class)
                    .newInstance(context, config);
        } catch (ClassNotFoundException | NoSuchMethodException |
                 IllegalAccessException | InstantiationException |
                 InvocationTargetException e) {
            throw new RuntimeException("Could not create MapComponent!", e);
        }
    }
}
