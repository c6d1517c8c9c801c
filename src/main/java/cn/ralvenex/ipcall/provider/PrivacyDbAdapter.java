/*
 * Keeps a local SQLite table of name and number pairs and offers insert, delete, list and count
 * operations on it. A caller builds the adapter with a Context and must call open before any other
 * method, because open creates or opens the database through the helper and stores the writable
 * handle in mDb. The caller calls close when finished. Each row gets an autoincrement _id, which
 * the delete-by-id call and the list order both use.
 */
package cn.ralvenex.ipcall.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PrivacyDbAdapter {

    public static final String KEY_NAME = "name";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_NUMBER = "number";

    private static final String DATABASE_NAME = "privacy_number_db";
    private static final String DATABASE_TABLE = "privacy";
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_CREATE =
        "create table privacy (_id integer primary key autoincrement, "
        + "name text not null, number text not null);";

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
            // Any version change drops the table and every stored row, then recreates the table
            // empty.
            db.execSQL("DROP TABLE IF EXISTS privacy");
            onCreate(db);
        }
    }

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public PrivacyDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    public PrivacyDbAdapter open() throws SQLException {
        this.mDbHelper = new DatabaseHelper(mCtx);
        this.mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        this.mDbHelper.close();
    }

    public long createPrivacyNumber(String number, String name) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NUMBER, number);
        initialValues.put(KEY_NAME, name);

        // insert returns the new row id, or -1 when the insert fails.
        return this.mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    public boolean deletePrivacyNumber(long rowId) {
        // Returns true only when a row with that id existed and was removed.
        return this.mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public boolean deleteAllPrivacyNums() {
        // The "1" clause matches every row, so the result is true only if the table held at least
        // one row.
        return this.mDb.delete(DATABASE_TABLE, "1", null) > 0;
    }

    public Cursor fetchAllPrivacyNums() {
        
        // This is a distinct query ordered by _id descending, so the rows inserted last come
        // first; the caller must close the returned cursor.
        return this.mDb.query(true,DATABASE_TABLE, new String[] {KEY_ROWID, KEY_NAME,
                KEY_NUMBER}, null, null, null, null, KEY_ROWID+" DESC", null);
        
    }

    public int getPrivacyNumsSize(){
    	Cursor cursor = fetchAllPrivacyNums();
    	int size = 1;

    	if ( cursor.moveToFirst() ) {
			do {
				if ( cursor.isAfterLast() ){
					break;
				}
				size++;
			} while ( cursor.moveToNext() );

		}
		cursor.close();
		return size;
    }

}
