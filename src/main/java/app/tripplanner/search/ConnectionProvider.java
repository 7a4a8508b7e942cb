/*
 * Single-method contract for an object that hands out a Connection on request.
 */
package app.tripplanner.search;

import app.push.subscription.Connection;

public interface ConnectionProvider {
    Connection getConnection();
}
