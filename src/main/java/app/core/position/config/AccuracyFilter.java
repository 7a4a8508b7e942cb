package app.core.position.config;

import c.a.position.LocationSample;

/**
 * Accepts samples accurate to the given number of metres or better; samples whose accuracy is
 * unknown or not in metres are accepted.
 */
public class AccuracyFilter implements LocationFilter {

    public final int maxMeters;

    public AccuracyFilter(int maxMeters) {
        this.maxMeters = maxMeters;
    }

    @Override
    public boolean accept(LocationSample sample) {
        return sample.getAccuracyUnit() != LocationSample.AccuracyUnit.METERS || sample.getAccuracy() <= maxMeters;
    }
}
