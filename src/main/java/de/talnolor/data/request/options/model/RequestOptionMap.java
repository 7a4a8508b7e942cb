package de.talnolor.data.request.options.model;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The options a kind of request knows, by key, in the order they were defined.
 */
public class RequestOptionMap extends LinkedHashMap<String, RequestOption> {
    private static final long serialVersionUID = 1L;

    /**
     * Cleans the map up after files were merged into it: a key mapped to null (a later file
     * taking an option away) and an option that can hold no value are removed.
     */
    public void optimize() {
        Iterator<Map.Entry<String, RequestOption>> it = entrySet().iterator();
        while (it.hasNext()) {
            RequestOption option = it.next().getValue();
            if (option == null || !option.isUsable()) {
                it.remove();
            }
        }
    }
}
