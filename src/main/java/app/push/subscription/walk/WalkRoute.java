package app.push.subscription.walk;

import app.push.subscription.Connection;

/**
 * A route that is walked from start to end, without public transport; it needs no loading of
 * realtime data.
 */
public interface WalkRoute extends Connection {
}
