package app.util;

/**
 * A library listed under a licence. With checkDependency set, the version shown is the one of the
 * library found among the app's used libraries, and the entry is left out when it is not there.
 */
public class LicenseEntry {
    public String name;
    public String version;
    public boolean checkDependency;
    public License license;
}
