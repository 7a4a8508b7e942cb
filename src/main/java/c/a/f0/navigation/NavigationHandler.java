package c.a.f0.navigation;

import app.base.model.DateTime;
import app.push.subscription.Leg;

public interface NavigationHandler {

    boolean handleSection(Leg section, NavigationSection handler, DateTime time);

    boolean isReady();

    boolean isActive();

    void reset();
}
