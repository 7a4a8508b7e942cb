package app.util;

/**
 * An open source licence as listed in the licences resource: its name and the address of its text.
 */
public class License {
    public String name;
    public String url;
}
