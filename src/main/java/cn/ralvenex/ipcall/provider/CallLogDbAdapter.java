/*
 * Stores the app's call log in a local SQLite table through an open/close adapter. open creates
 * the helper and the writable handle, every query and change uses that handle, and close releases
 * it. insertLog keeps at most one row per number by deleting before inserting. As a result the
 * newest row id marks the latest call, and fetchAlllogs lists by descending id.
 */
package cn.ralvenex.ipcall.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own call log: one row per number called through the call screen, with its latest call.
 */
public class CallLogDbAdapter {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_TIME = "time";

    private static final String DATABASE_NAME = "call_log_db";
    private static final String DATABASE_TABLE = "logs";
    /**
     * Raising this version runs onUpgrade, which drops every stored log.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_CREATE =
        "create table logs (_id integer primary key autoincrement, "
        + "name text, number text not null, time text);";

    private final Context mCtx;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrades keep no data: the table is dropped and created afresh.
            db.execSQL("DROP TABLE IF EXISTS logs");
            onCreate(db);
        }
    }

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public CallLogDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Must be called before any other method, since mDb is set only here; getWritableDatabase may
     * throw SQLException when the database cannot be opened.
     */
    public CallLogDbAdapter open() throws SQLException {
        this.mDbHelper = new DatabaseHelper(mCtx);
        this.mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        this.mDbHelper.close();
    }

    /** Replaces the number's earlier row; returns the new row's id, or -1 on failure. */
    public long insertLog(String name, String number, String time) {
        // Deleting first means a repeated number moves to the top of fetchAlllogs, because the new
        // row gets a higher autoincrement id.
        this.mDb.delete(DATABASE_TABLE, KEY_NUMBER + "=?", new String[] { number });
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_NUMBER, number);
        initialValues.put(KEY_TIME, time);
        return this.mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    public boolean deletelog(long rowId) {
        return this.mDb.delete(DATABASE_TABLE, KEY_ROWID + "=?",
                new String[] { String.valueOf(rowId) }) > 0;
    }

    public boolean deleteAllLogs() {
        // The where clause "1" matches every row and, unlike null, makes delete return the count
        // of rows removed.
        return this.mDb.delete(DATABASE_TABLE, "1", null) > 0;
    }

    /** Newest first. */
    public Cursor fetchAlllogs() {
        return this.mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME, KEY_NUMBER,
                KEY_TIME }, null, null, null, null, KEY_ROWID + " DESC");
    }

    /** The _id of the newest row with this number, or -1 when there is none. */
    public int getRowIdByNumber(String number) {
        // The limit of one with descending ids returns only the newest matching row.
        Cursor cursor = this.mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID },
                KEY_NUMBER + "=?", new String[] { number }, null, null, KEY_ROWID + " DESC", "1");
        int id = -1;
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

}
