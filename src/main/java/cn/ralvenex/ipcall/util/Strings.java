package cn.ralvenex.ipcall.util;

public class Strings {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** The number in s, or def when s is not one. */
	public static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
