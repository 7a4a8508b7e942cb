package app.storage.profile;

import app.connection.ConnectionRequest;

/**
 * A named set of connection request options. Profiles sort by name, ignoring case.
 */
public class Profile implements Comparable<Profile> {

    public String name;
    public ConnectionRequest request;

    public Profile(ConnectionRequest request) {
        this("", request);
    }

    public Profile(String name, ConnectionRequest request) {
        this.name = name;
        this.request = request;
    }

    @Override
    public int compareTo(Profile other) {
        String a = name != null ? name : "";
        String b = other.name != null ? other.name : "";
        return a.compareToIgnoreCase(b);
    }
}
