/*
 * Contract for string values, aliases, titles and push subscription items looked up by key.
 */
package app.push.subscription;

import java.util.List;

public interface StringService {

    List<String> getNames();

    String getValue(String key);

    String getAlias(String key);

    String getTitle(String key);

    List<GenericPushAbo> getItems(String key);

    int getCount();

}
