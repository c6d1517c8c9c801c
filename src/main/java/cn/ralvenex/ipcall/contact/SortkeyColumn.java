package cn.ralvenex.ipcall.contact;

import android.database.Cursor;

import cn.ralvenex.ipcall.application.AppPreference;

/**
 * The letter a contact row is listed under: from the provider's sort_key where the cursor has one,
 * otherwise from the name's pinyin.
 */
public abstract class SortkeyColumn {

	public static SortkeyColumn create(Cursor cursor) {
		if (cursor.getColumnIndex(ContactsCursor.SORT_KEY) != -1) {
			return new SortkeyColumnNew();
		}
		return AppPreference.Sdk.isEclairOrLater() ? new SortkeyColumnMid()
				: new SortkeyColumnOld();
	}

	public String query(Cursor cursor, String name) {
		return onQuery(cursor, name);
	}

	protected abstract String onQuery(Cursor cursor, String name);
}
