package app.push.subscription.display;

import app.push.subscription.Part;
import app.push.subscription.SectionList;

import java.util.List;

/**
 * How often a line runs, read back from stored JSON: the shortest and longest waiting time and the
 * journeys that make it up.
 */
public class FrequencyData implements SectionList {
    public final int shortWaitingTime;
    public final int longWaitingTime;
    public final List<Part> journeys;

    public FrequencyData(int shortWaitingTime, int longWaitingTime, List<Part> journeys) {
        this.shortWaitingTime = shortWaitingTime;
        this.longWaitingTime = longWaitingTime;
        this.journeys = journeys;
    }

    /**
     * The shortest waiting time in minutes.
     */
    @Override
    public int getCount() {
        return shortWaitingTime;
    }

    /**
     * The longest waiting time in minutes.
     */
    @Override
    public int getIndex() {
        return longWaitingTime;
    }

    @Override
    public List<Part> getItems() {
        return journeys;
    }
}
