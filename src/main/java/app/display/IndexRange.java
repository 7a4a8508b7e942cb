package app.display;

import app.push.subscription.Range;
import app.push.subscription.RouteKey;

/**
 * A range of stop indexes from min to max (-1 for open), optionally valid on the given days only.
 */
public class IndexRange implements Range {

    public final int min;
    public final int max;
    public final RouteKey version;

    public IndexRange(int min, int max, RouteKey version) {
        this.min = min;
        this.max = max;
        this.version = version;
    }

    @Override
    public RouteKey getVersion() {
        return version;
    }

    @Override
    public int getMin() {
        return min;
    }

    @Override
    public int getMax() {
        return max;
    }
}
