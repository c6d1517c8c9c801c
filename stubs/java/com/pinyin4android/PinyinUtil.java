/*
 * Stand-in for the pinyin4android library class com.pinyin4android.PinyinUtil (not available);
 * the conversion is handed to pinyin4j (com.belerweb:pinyin4j).
 */
package com.pinyin4android;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * The pinyin of each Chinese character, set off by spaces; other characters are kept as they
	 * are, so with the spaces removed each character gives toPinyin(c), or itself when that is
	 * null, as the dialer's position arithmetic expects.
	 */
	public static String toPinyin(Context context, String str) {
		StringBuilder sb = new StringBuilder();
		boolean lastPinyin = false;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String pinyin = toPinyin(context, c);
			if (pinyin != null) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(pinyin);
			} else {
				if (lastPinyin) {
					sb.append(' ');
				}
				sb.append(c);
			}
			lastPinyin = pinyin != null;
		}
		return sb.toString();
	}

	/** One character's pinyin (first reading of a polyphone), or null when it has none. */
	public static String toPinyin(Context context, char c) {
		try {
			String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (all == null || all.length == 0 || all[0].length() == 0) {
				return null;
			}
			return all[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}
}
