/*
 * Per-section navigation logic; the manager calls reset before rebuilding its route after an
 * update.
 */
package c.a.f0.navigation;

import app.push.subscription.TalnolorDateTime;
import app.push.subscription.Leg;

public interface NavigationHandler {

    boolean handleSection(Leg section, NavigationSection handler, TalnolorDateTime time);

    boolean isReady();

    boolean isActive();

    void reset();
}
