package app.request.task;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Iterator;

public class CollectionSerializer implements JsonSerializer
{
    /**
     * Elements are serialized one by one through the context in iteration order.
     */
    @Override
    public JsonElement serialize(Object o, Type t, JsonSerializationContext context)
    {
        Collection<?> list = (Collection<?>) o;
        // empty collections are left out of the JSON
        if (list.isEmpty()) {
            return null;
        } else {
            JsonArray json = new JsonArray();
            Iterator<?> i = list.iterator();
            while (i.hasNext()) {
                json.add(context.serialize(i.next()));
            }
            return json;
        }
    }
}
