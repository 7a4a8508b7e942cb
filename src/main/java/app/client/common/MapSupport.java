package app.client.common;

/**
 * Whether walks can be shown on a map of their own: only when the map library is part of the app.
 */
public final class MapSupport {

    public static boolean walkMapEnabled = isPresent("com.google.android.gms.maps.MapView");

    private MapSupport() {
    }

    public static boolean isPresent(String className) {
        try {
            Class.forName(className, false, MapSupport.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
