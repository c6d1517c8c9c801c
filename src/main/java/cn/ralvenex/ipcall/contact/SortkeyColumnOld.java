/*
 * Derives a contact's section letter from the upper-cased first pinyin letter of the name.
 */
package cn.ralvenex.ipcall.contact;

import android.database.Cursor;

import cn.ralvenex.ipcall.util.HanziToPinyin;
import cn.ralvenex.ipcall.util.Strings;

import java.util.ArrayList;

class SortkeyColumnOld extends SortkeyColumn {

	protected String onQuery(Cursor cursor, String name) {
		ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(name);

		if (tokens != null && !tokens.isEmpty()) {
			String target = tokens.get(0).target;
			if (!Strings.isEmpty(target)) {
				name = target.substring(0, 1).toUpperCase();
			}
		}
		// With no tokens or an empty first target, the full unchanged name comes back, not a
		// single letter.
		return name;
	}
}
