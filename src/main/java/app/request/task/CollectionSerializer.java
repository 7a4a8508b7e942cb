package app.request.task;

import c.a.x.f$b;
import c.a.x.l_2;
import c.a.x.o;
import c.a.x.v;
import c.a.x.w;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Iterator;

public class CollectionSerializer implements w
{
    /**
     * Elements are serialized one by one through the context in iteration order. The cast requires
     * the context to be of the nested f$b type.
     */
    @Override
    public o a(Object o, Type t, v context)
    {
        Collection<?> list = (Collection<?>) o;
        // empty collections are left out of the JSON
        if (list.isEmpty()) {
            return null;
        } else {
            l_2 json = new l_2();
            Iterator<?> i = list.iterator();
            while (i.hasNext()) {
                json.f(((f$b) context).this$0.q(i.next()));
            }
            return json;
        }
    }
}
