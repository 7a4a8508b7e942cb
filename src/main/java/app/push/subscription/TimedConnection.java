/*
 * Pairs a connection with a fixed long time value; the connection itself can be replaced.
 */
package app.push.subscription;

public class TimedConnection {

    public final long time;
    public Connection connection;

    public TimedConnection(Connection connection, long time) {
        this.connection = connection;
        this.time = time;
    }
}
