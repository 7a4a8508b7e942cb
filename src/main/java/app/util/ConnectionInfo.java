/*
 * Plain holder of a connection's title and description, with no behavior.
 */
package app.util;

public class ConnectionInfo {
    public String title;
    public String description;
}
