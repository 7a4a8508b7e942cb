/*
 * Plain mutable record of a connection's id, name, active flag and info.
 */
package app.util;

public class ConnectionRecord {
    public String id;
    public boolean active;
    public String name;
    public ConnectionInfo info;
}
