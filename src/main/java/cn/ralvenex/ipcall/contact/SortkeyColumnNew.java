/*
 * Takes the section letter from the cursor's sort_key column by upper-casing its first character;
 * an empty key gives an empty string, and a missing column throws.
 */
package cn.ralvenex.ipcall.contact;

import android.database.Cursor;

import cn.ralvenex.ipcall.util.Strings;

class SortkeyColumnNew extends SortkeyColumn {

	protected String onQuery(Cursor cursor, String name) {
		String sort_key = cursor.getString(cursor
				.getColumnIndexOrThrow("sort_key"));
		return Strings.isEmpty(sort_key) ? "" : sort_key.substring(0, 1)
				.toUpperCase();
	}

}
