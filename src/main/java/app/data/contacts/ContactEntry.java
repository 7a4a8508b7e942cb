package app.data.contacts;

/**
 * A contact of the device with its postal address.
 */
public class ContactEntry {
    public final String name;
    public final String address;
    public final String photoUri;

    public ContactEntry(String name, String address, String photoUri) {
        this.name = name;
        this.address = address;
        this.photoUri = photoUri;
    }
}
