package cn.ralvenex.ipcall.util;

public class StrUitl {

	/**
	 * The letter a contact name sorts under: the pinyin initial of a Chinese first character, else
	 * the first character itself; "#" for an empty name, so the result is never empty.
	 */
	public static String firstChar(String name) {
		if (name == null || name.length() == 0) {
			return "#";
		}
		return HanziToPinyin.getInstance().get(name.substring(0, 1)).get(0).target.substring(0, 1);
	}
}
