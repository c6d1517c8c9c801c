package cn.ralvenex.ipcall.util;

/** Cleans server and raw texts before they are shown. */
public class TextFilterUtil {

	/** Drops control codes, keeping line breaks. */
	public static String stringFilter(String str) {
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '\n' || !Character.isISOControl(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** 全角转半角 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}
}
