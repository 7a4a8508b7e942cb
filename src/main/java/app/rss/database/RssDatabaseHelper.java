/*
 * Creates and migrates the SQLite schema for feed images, channels and their items, and hands out
 * a shared helper. getInstance builds the helper lazily from the application context under a lock,
 * so later callers get the same object whatever context they pass. onCreate builds the three
 * tables, with items pointing at channels and both pointing at images. onUpgrade applies column
 * additions version by version or else rebuilds everything, and onDowngrade routes through the
 * same logic.
 */
package app.rss.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RssDatabaseHelper extends SQLiteOpenHelper {
    public static RssDatabaseHelper instance;

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, or onDowngrade, with the stored and the
     * new version the next time the database is opened.
     */
    private static final int DATABASE_VERSION = 4;

    public RssDatabaseHelper(Context context) {
        super(context, "rss.db", null, DATABASE_VERSION);
    }

    /**
     * synchronized stops two threads from each creating a helper; holding the application context
     * keeps the static field from pinning an activity.
     */
    public static synchronized RssDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RssDatabaseHelper(context.getApplicationContext());
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE images ("
                + "_id TEXT PRIMARY KEY,"
                + "url TEXT,"
                + "external_url TEXT,"
                + "data BLOB"
                + ")");

        db.execSQL("CREATE TABLE rsschannels ("
                + "id TEXT PRIMARY KEY,"
                + "name TEXT NOT NULL,"
                + "link TEXT,"
                + "url TEXT NOT NULL,"
                + "subscribable INTEGER DEFAULT 0,"
                + "automatic_display INTEGER DEFAULT 0,"
                + "description TEXT,"
                + "pubdate INTEGER,"
                + "list_position INTEGER DEFAULT 1,"
                + "icon INTEGER,"
                + "pushId TEXT,"
                + "hasUnread INTEGER DEFAULT 0,"
                + "autoSubscribed INTEGER DEFAULT 0,"
                + "hasSubscribed INTEGER DEFAULT 0,"
                + "FOREIGN KEY(icon) REFERENCES images(_id)"
                + ")");

        db.execSQL("CREATE TABLE rssitems ("
                + "guid TEXT PRIMARY KEY,"
                + "channel TEXT NOT NULL,"
                + "title TEXT,"
                + "link TEXT,"
                + "description TEXT,"
                + "pubdate INTEGER,"
                + "image INTEGER,"
                + "category TEXT,"
                + "read_date INTEGER DEFAULT -1,"
                + "list_position INTEGER DEFAULT 1,"
                + "FOREIGN KEY(channel) REFERENCES rsschannels(id),"
                + "FOREIGN KEY(image) REFERENCES images(_id)"
                + ")");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade runs the upgrade checks. For example, 5 to 4 fails every version step, so
        // the else branch drops and recreates all tables.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are separate ifs, so a jump such as 2 to 4 applies both the version 3 change
        // and the version 4 change.
        if (oldVersion <= 1 && newVersion >= 2) {
            db.execSQL("ALTER TABLE rsschannels ADD COLUMN link TEXT");
        }
        if (oldVersion <= 2 && newVersion >= 3) {
            db.execSQL("ALTER TABLE rsschannels ADD COLUMN hasUnread INTEGER DEFAULT 0");
        }
        // The else below belongs to this last step only. Whenever this step does not apply, for
        // example when the stored version is already 4 or more, all data is discarded and onCreate
        // rebuilds the schema.
        if (oldVersion <= 3 && newVersion >= 4) {
            db.execSQL("ALTER TABLE rsschannels ADD COLUMN autoSubscribed INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE rsschannels ADD COLUMN hasSubscribed INTEGER DEFAULT 0");
        } else {
            // Items are dropped first and images last, the reverse of the foreign-key references
            // between the tables.
            db.execSQL("DROP TABLE IF EXISTS rssitems");
            db.execSQL("DROP TABLE IF EXISTS rsschannels");
            db.execSQL("DROP TABLE IF EXISTS images");
            onCreate(db);
        }
    }
}
