/*
 * Serializable read-only view of a connection: counts, from and to indices, a number, a label, two
 * icons and a summary.
 */
package app.push.subscription;

import java.io.Serializable;

public interface Connection2 extends Serializable {
    int getCount();

    int getFromIndex();

    int getToIndex();

    int getToNumber();

    String getLabel();

    Icon getFromIcon();

    Icon getToIcon();

    String getSummary();
}
