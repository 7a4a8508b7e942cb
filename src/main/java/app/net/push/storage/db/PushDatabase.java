package app.net.push.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The push database: the table "channels" holds the push channels known from the server, one row
 * per channel id.
 */
public class PushDatabase extends SQLiteOpenHelper {

    public static PushDatabase instance;

    private static final int DATABASE_VERSION = 1;

    public PushDatabase(Context context) {
        super(context, "push.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE channels ("
                + "id TEXT PRIMARY KEY,"
                + "name TEXT,"
                + "address TEXT,"
                + "active INTEGER,"
                + "type TEXT,"
                + "subscription_types TEXT,"
                + "language TEXT,"
                + "options TEXT)");
    }

    /**
     * The channels are a copy of the server's, so an older table is dropped and loaded again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS channels");
        onCreate(db);
    }
}
