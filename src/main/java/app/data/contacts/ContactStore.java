package app.data.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import app.permission.ContactsPermissionChecker;

/**
 * Reads the postal addresses of the device's contacts.
 */
public class ContactStore {
    public static final String[] COLUMNS = {
            ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
            ContactsContract.CommonDataKinds.StructuredPostal.PHOTO_URI
    };

    public final Context context;
    public final ContactsPermissionChecker permissionCheck;

    public ContactStore(Context context) {
        this.context = context;
        this.permissionCheck = new ContactsPermissionChecker(context);
    }

    /** The contacts with an address that match the selection (all for null), by name. */
    public Cursor query(String selection, String... selectionArgs) {
        return context.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                COLUMNS, selection, selection != null ? selectionArgs : null,
                ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME + " ASC");
    }

    /** The contact at the cursor's row; null without a name. The photo only when asked for. */
    public ContactEntry readContact(Cursor cursor, boolean withPhoto) {
        String name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMNS[0]));
        if (name == null) {
            return null;
        }
        String address = cursor.getString(cursor.getColumnIndexOrThrow(COLUMNS[1]));
        String photo = withPhoto ? cursor.getString(cursor.getColumnIndexOrThrow(COLUMNS[2])) : null;
        return new ContactEntry(name, address, photo);
    }
}
