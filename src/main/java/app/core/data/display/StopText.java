package app.core.data.display;

import app.display.ResultList;
import app.push.subscription.Attribute;
import app.push.subscription.IndexedList;
import app.push.subscription.RouteMessage;
import app.push.subscription.Stop;

/**
 * A stop known only by a free text, as sections without stop records give it: it has a name and
 * nothing else (no id, place, number, attributes or messages).
 */
public class StopText implements Stop {

    public final String text;

    public StopText(String text) {
        this.text = text;
    }

    @Override
    public String getName() {
        return text;
    }

    @Override
    public IndexedList<Attribute> getAttributes() {
        return new ResultList<>();
    }

    @Override
    public int getDistance() {
        return 0;
    }

    /** Not one of the route's numbered stops. */
    @Override
    public int getIndex() {
        return -1;
    }

    @Override
    public String getPlace() {
        return null;
    }

    @Override
    public String getStopId() {
        return null;
    }

    @Override
    public int getStopNumber() {
        return -1;
    }

    @Override
    public RouteMessage getMessage(int i) {
        throw new IndexOutOfBoundsException("A text stop has no messages: " + i);
    }

    @Override
    public int getMessageCount() {
        return 0;
    }

    @Override
    public String toString() {
        return text;
    }
}
