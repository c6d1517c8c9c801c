package cn.ralvenex.ipcall.contact;

import android.database.Cursor;

/** The display names of a ContactsCursor, one per row, in cursor order. */
public class NameQueryer {

	private final Cursor mCursor;

	private NameQueryer(Cursor cursor) {
		mCursor = cursor;
	}

	public static NameQueryer create(Cursor cursor) {
		return new NameQueryer(cursor);
	}

	public String[] query() {
		// Both the old People table and ContactsContract call the column display_name.
		int col = mCursor.getColumnIndexOrThrow("display_name");
		String[] names = new String[mCursor.getCount()];
		for (int i = 0; i < names.length; i++) {
			mCursor.moveToPosition(i);
			String name = mCursor.getString(col);
			names[i] = name == null ? "" : name;
		}
		return names;
	}
}
