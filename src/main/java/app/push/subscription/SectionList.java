/*
 * Contract for a list of parts with a count and an index.
 */
package app.push.subscription;

import java.util.List;

public interface SectionList {

    int getCount();

    List<Part> getItems();

    int getIndex();
}
