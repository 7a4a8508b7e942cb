/*
 * Contract for an object that holds a route and can be attached through a request and a progress
 * callback.
 */
package app.push.subscription;

import app.push.net.HttpRequest;
import app.callback2.ProgressListener;

public interface RouteHolder {

    void setRoute(Route route);

    boolean isAttached();

    void attach(HttpRequest request, ProgressListener callback);

    Route getRoute();
}
