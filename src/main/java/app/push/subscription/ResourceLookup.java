/*
 * Contract for lookups of strings, names, counts, indices and date-time values by key or position.
 */
package app.push.subscription;

import java.util.Vector;

public interface ResourceLookup {

    String getValue(String key);

    Vector<String> getNames();

    int getCount(String key);

    String getString2(String location, int length);

    int getIndex(String key);

    TalnolorDateTime getLocation(String position, int column);

    TalnolorDateTime getFirstLocation(String position, int column);
}
