package app.position.config;

import c.a.position.LocationSample;

/**
 * Lets only samples through whose accuracy, in meters, is at most the required value. Samples
 * with another or no accuracy unit can't be judged and are let through.
 */
public class AccuracyFilter implements LocationFilter {

    public final int requiredAccuracyMeters;

    public AccuracyFilter(int requiredAccuracyMeters) {
        this.requiredAccuracyMeters = requiredAccuracyMeters;
    }

    @Override
    public boolean accept(LocationSample sample, long elapsedMillis) {
        if (sample.getAccuracyUnit() != LocationSample.AccuracyUnit.METERS) {
            return true;
        }
        return sample.getAccuracy() <= requiredAccuracyMeters;
    }

    @Override
    public boolean isDone(long elapsedMillis) {
        return false;
    }
}
