package app.display;

import app.push.subscription.Measurement;

/**
 * The CO2 figure of a connection: an optional rating and the emitted amount (0 when unknown).
 */
public class Co2Emissions implements Measurement {

    public final Integer rating;
    public final double amount;

    public Co2Emissions() {
        this(null, 0.0);
    }

    public Co2Emissions(Integer rating, Number amount) {
        this.rating = rating;
        this.amount = amount != null ? amount.doubleValue() : 0.0;
    }

    @Override
    public Integer getValue() {
        return rating;
    }

    @Override
    public double getRatio() {
        return amount;
    }
}
