package app.main.bike.profile;

import java.util.Locale;

import app.push.subscription.Leg;

import de.talnolor.app.MainConfig;
import de.talnolor.data.GeoPoint;

/**
 * The height profile page of a bike section: the configured BIKE_HEIGHT_PROFILE_URL with
 * {@code <FROM>} and {@code <TO>} replaced by the section's start and end ("lat,lon"). Without
 * that setting a section has no height profile.
 */
public class BikeProfileHelper {

    public final Leg section;

    public BikeProfileHelper(Leg section) {
        this.section = section;
    }

    public static String coordinates(GeoPoint point) {
        return String.format(Locale.US, "%.6f,%.6f", point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
    }

    public String getHeightProfileUrl() {
        String template = MainConfig.instance2 != null
                ? MainConfig.instance2.preferences.getString("BIKE_HEIGHT_PROFILE_URL", null) : null;
        if (template == null || template.isEmpty() || section == null
                || section.getDepartureStop() == null || section.getArrivalStop() == null) {
            return null;
        }
        GeoPoint from = section.getDepartureStop().getLocation().getPoint();
        GeoPoint to = section.getArrivalStop().getLocation().getPoint();
        return template.replace("<FROM>", coordinates(from)).replace("<TO>", coordinates(to));
    }
}
