/*
 * Creates or opens a SQLite database holding one contacts table through a private
 * SQLiteOpenHelper. open() must run before close(), since close() uses the helper that open()
 * creates.
 */
package cn.ralvenex.ipcall.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The quick-contact database (a name and a number per row); only opened and closed.
 */
public class QuickContactDbAdapter {

    private static final String DATABASE_NAME = "quick_contact_db";
    /**
     * Raising this makes onUpgrade drop and recreate the contacts table, discarding its rows.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_CREATE =
        "create table contacts (_id integer primary key autoincrement, "
        + "name text, number text);";

    private final Context mCtx;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet, on the first
            // getWritableDatabase call.
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS contacts");
            onCreate(db);
        }
    }

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public QuickContactDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public QuickContactDbAdapter open() throws SQLException {
        this.mDbHelper = new DatabaseHelper(mCtx);
        // Throws SQLException when the database cannot be opened for writing; open returns this so
        // construction and opening can be chained.
        this.mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        this.mDbHelper.close();
    }

}
