/*
 * Searches the device contacts for addresses that match the typed text. Each search task first
 * reads matching contacts through ContactStore, but only when its permissions are granted. It then
 * keeps the contacts whose name words start with the query words and whose address is not empty.
 * Each of these becomes a refinable Location item, and the list is posted to resultsLive unless
 * the task was cancelled.
 */
package app.location.search;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import app.data.contacts.ContactEntry;
import app.data.contacts.ContactStore;

import de.talnolor.app.MainConfig;
import de.talnolor.common.R;
import de.talnolor.data.GeoPoint;
import de.talnolor.data.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactLocationSearch extends LocationSearchBase {

    public final ContactStore contacts;
    /**
     * The value 0 leaves the Location type untouched. The constructor sets 2 or 3 from
     * configuration.
     */
    public int locationType = 0;

    public ContactLocationSearch(Context context) {
        // The arguments are a 100 ms delay, a minimum query length of 1, no stations-only filter,
        // and location updates ignored.
        super(context, 100, 1, false, true);

        this.contacts = new ContactStore(context);

        String type = MainConfig.instance.preferences.getString("LOCATION_SEARCH_CONTACT_TYPE", "UNDEFINED");
        // Any value other than ADDRESS or POI, including the UNDEFINED default, leaves
        // locationType at 0.
        switch (type) {
            case "ADDRESS":
                this.locationType = 2;
                break;
            case "POI":
                this.locationType = 3;
                break;
        }
    }

    @Override
    public SearchTask createTask() {
        return new ContactSearchTask(this);
    }

    public class ContactSearchTask extends SearchTask {
        public final ContactLocationSearch owner;
        public ContactSearchTask(ContactLocationSearch owner) {
            super();
            this.owner = owner;
        }

        @Override
        public void search(String query, GeoPoint location) {
            setLoading(true);

            ContactStore store = this.owner.contacts;
            ArrayList<ContactEntry> found = new ArrayList<>();
            List<ContactEntry> entries;
            // Without every permission, the entry list is empty, so the task posts an empty
            // LocationList.
            if (!store.permissionCheck.isAllGranted()) {
                entries = Collections.unmodifiableList(found);
            } else {
                Cursor cursor;
                if (query == null) {
                    cursor = store.query(null);
                } else {
                    // The LIKE pattern with wildcards on both sides matches the query anywhere in
                    // the name. The prefix check further down narrows this. For example, "an"
                    // matches "Joanna" here, but no word of "joanna" starts with "an", so that
                    // contact is dropped.
                    cursor = store.query("display_name like ?", "%" + query + "%");
                }
                if (cursor != null) {
                    // Walks every row of the cursor. Rows for which readContact gives null are
                    // skipped.
                    for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {
                        ContactEntry entry = store.readContact(cursor, false);
                        if (entry != null) {
                            found.add(entry);
                        }
                    }
                    cursor.close();
                }
                entries = Collections.unmodifiableList(found);
            }

            LocationList list = new LocationList(owner.context);

            for (ContactEntry contact : entries) {

                if (query != null && !matchesPrefixes(query.toLowerCase(), contact.name)) {
                    continue;
                }

                String address = contact.address;
                if (address == null || address.isEmpty()) {
                    continue;
                }

                // Runs of line breaks become ", ", so "Main St 1\nTown" turns into "Main St 1,
                // Town". This address is used both as the Location name and as the item subtitle.
                address = address.replaceAll("[\\n\\r]+", ", ");
                Location loc = new Location(address);
                if (owner.locationType != 0) {
                    loc.setType(owner.locationType);
                }

                loc.setRefine(true);

                Drawable drawable = this.owner.context.getDrawable(R.drawable.haf_loc_addr);
                LocationItem item = new LocationItem(contact.name, address, drawable, loc, LocationItem.ItemSource.CONTACTS, -1);
                list.add(item);

                // A non-empty query stops the list at 4 items. A null or empty query lists every
                // contact that has an address.
                if (query != null && !query.isEmpty() && list.size() == 4) {
                    break;
                }
            }

            setLoading(false);

            // A cancelled task posts no results. setLoading also posts nothing once cancelled.
            if (cancelled == false) {
                this.owner.resultsLive.postValue(list);
            }
        }
    }
}
