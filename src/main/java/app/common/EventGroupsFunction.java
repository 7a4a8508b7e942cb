/*
 * Stateless singleton function that casts its input to EventGroupConfiguration and returns its
 * eventGroups field; any other input type throws ClassCastException.
 */
package app.common;

import androidx.arch.core.util.Function;

import de.talnolor.data.request.events.EventGroupConfiguration;

public final class EventGroupsFunction implements Function {
    public static final EventGroupsFunction INSTANCE = new EventGroupsFunction();

    @Override
    public final Object apply(Object input) {
        return ((EventGroupConfiguration) input).eventGroups;
    }

    private EventGroupsFunction() {}
}
