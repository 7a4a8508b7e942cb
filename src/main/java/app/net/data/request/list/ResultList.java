package app.net.data.request.list;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a request result, replaced as a whole when a new result arrives.
 */
public class ResultList {

    public final List<Object> items = new ArrayList<>();

    public void setItems(List<?> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
    }
}
