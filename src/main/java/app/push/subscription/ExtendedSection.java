/*
 * Contract for a section that is a part, a journey and a leg, with a settable title.
 */
package app.push.subscription;

import app.common.Titled;

public interface ExtendedSection extends Part, Journey, Leg {


    void setTitle(Titled schedule);

    Part getPart(int index);

    int getIndex2();

    Titled getTitle();

    boolean isLast();
}
