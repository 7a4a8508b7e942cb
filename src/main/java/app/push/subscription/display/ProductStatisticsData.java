package app.push.subscription.display;

import app.push.subscription.Connection2;
import app.push.subscription.Icon;

/**
 * Punctuality figures of a product, read back from stored JSON: how many journeys ran, were on
 * time and were cancelled, the share on time, and the icons for messages and realtime.
 */
public class ProductStatisticsData implements Connection2 {
    public int journeyCount;
    public int journeyOnTime;
    public int journeyCancelled;
    public int onTime;
    public String himText;
    public Icon himIcon;
    public String rtText;
    public Icon rtIcon;

    /**
     * The share of journeys on time (percent).
     */
    @Override
    public int getCount() {
        return onTime;
    }

    /**
     * The number of journeys on time.
     */
    @Override
    public int getFromIndex() {
        return journeyOnTime;
    }

    /**
     * The number of cancelled journeys.
     */
    @Override
    public int getToIndex() {
        return journeyCancelled;
    }

    /**
     * The number of journeys.
     */
    @Override
    public int getToNumber() {
        return journeyCount;
    }

    @Override
    public String getLabel() {
        return himText;
    }

    @Override
    public Icon getFromIcon() {
        return rtIcon;
    }

    @Override
    public Icon getToIcon() {
        return himIcon;
    }

    @Override
    public String getSummary() {
        return rtText;
    }
}
